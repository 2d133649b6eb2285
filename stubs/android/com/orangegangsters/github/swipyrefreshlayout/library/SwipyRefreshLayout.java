// Stand-in for SwipyRefreshLayout (orangegangsters): the support SwipeRefreshLayout, telling its listener the direction set on it.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipyRefreshLayout extends SwipeRefreshLayout {
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reports the direction that was set, not the side pulled; as a
                // SwipeRefreshLayout, only a pull from the top refreshes.
                listener.onRefresh(direction);
            }
        });
    }
}
