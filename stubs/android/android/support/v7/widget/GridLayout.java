// Stand-in for gridlayout-v7's android.support.v7.widget.GridLayout: the framework GridLayout under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reads the framework's android: attributes, where the support class reads app: ones such as
 * app:columnCount.
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
