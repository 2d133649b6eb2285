// Stand-in for SwipyRefreshLayout's SwipyRefreshLayoutDirection: the side a refresh is pulled from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
