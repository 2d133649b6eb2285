// Stand-in for SwipyRefreshLayout (orangegangsters): the support SwipeRefreshLayout, telling its listener the direction set on it.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipyRefreshLayout extends SwipeRefreshLayout {
    private d direction = d.TOP;

    public interface a {
        void a(d direction);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(d direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(final a listener) {
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.a(direction);
            }
        });
    }
}
