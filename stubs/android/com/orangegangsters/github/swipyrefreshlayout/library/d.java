// Stand-in for SwipyRefreshLayout's SwipyRefreshLayoutDirection (shrunk to d): the side a refresh is pulled from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum d {
    TOP,
    BOTTOM
}
