/*
 * Abstract data source for FlowLayout: it supplies the item count, items and a view per position,
 * and its notifyDataChanged asks the attached layout to lay out again.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * desc   : 数据流适配器
 */
public abstract class FlowAdapter {

    private FlowLayout flowLayout;

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(Context context, FlowLayout parent, int position);

    public void notifyDataChanged() {
        flowLayout.requestLayout();
    }

    public void attachTo(FlowLayout layout) {
        flowLayout = layout;
    }
}
