// Stand-in for the framework's pull-to-refresh container (net.duohuo.dhroid.view.PullToRefreshBase):
// a vertical LinearLayout holding the refreshable view between a header and a footer tip. A drag
// released more than 50dp down while the view is at its top calls onRefresh(1) (mode 1 or 3); one
// released more than 50dp up while it is at its bottom calls onRefresh(2) (mode 2 or 3). The tip
// shows until onRefreshComplete(); no other pull is taken meanwhile.
package net.duohuo.dhroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        /** @param pullDirection 1 下拉，2 上拉 */
        void onRefresh(int pullDirection);
    }

    private static final int PULL_DP = 50;

    private int mode;
    private T refreshableView;
    private TextView header, footer;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        init(context, mode);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 1);
    }

    protected abstract T createRefreshableView(Context context);

    private void init(Context context, int mode) {
        this.mode = mode;
        setOrientation(VERTICAL);
        header = tip(context, "正在刷新…");
        footer = tip(context, "正在加载…");
        refreshableView = createRefreshableView(context);
        addView(header);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer);
    }

    private static TextView tip(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        tv.setVisibility(GONE);
        return tv;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            float min = PULL_DP * getResources().getDisplayMetrics().density;
            if (dy > min && (mode & 1) != 0 && !refreshableView.canScrollVertically(-1)) {
                pull(1, header);
            } else if (-dy > min && (mode & 2) != 0 && !refreshableView.canScrollVertically(1)) {
                pull(2, footer);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pull(int direction, TextView tip) {
        if (refreshing || listener == null) return;
        refreshing = true;
        tip.setVisibility(VISIBLE);
        listener.onRefresh(direction);
    }
}
