// Stand-in for the framework's pull-to-refresh list (net.duohuo.dhroid.view.PullToRefreshListView): a
// PullToRefreshBase around a ListView. Usable in an XML layout (mode 1, pull down) or built in code
// with a mode (1 pull down, 2 pull up, 3 both).
package net.duohuo.dhroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }
}
