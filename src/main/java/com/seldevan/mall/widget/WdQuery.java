/*
 * Lets the user pick a begin date and an end date through date picker dialogs, keeps them as
 * millisecond times, and runs the caller's query when the range is valid. Results can be cached in
 * mapRs under each exact begin and end pair, so a caller can store a result after a query and
 * fetch it again for the same range. timeBegin and timeEnd stay 0 until set by the pickers or the
 * setters, and a zero end is read as now when querying.
 */
package com.seldevan.mall.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class WdQuery extends RelativeLayout {

    /**
     * Becomes true after the first query that passes the range check and is never reset.
     */
    private boolean isQueried = false;
    /**
     * Epoch milliseconds; 0 means not yet chosen.
     */
    private long timeBegin, timeEnd;

    private Context _context;
    private EditText etTimeBegin;
    private EditText etTimeEnd;
    private TextView btQuery;
    /** 按时间范围存放的查询结果 */
    private Map<BeanTimeRangeQuery, Object> mapRs = new HashMap<BeanTimeRangeQuery, Object>();

    public WdQuery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.wd_query, this, true);
        etTimeBegin = (EditText) v.findViewById(R.id.wq_et_time_begin);
        etTimeEnd = (EditText) v.findViewById(R.id.wq_et_time_end);
        btQuery = (TextView) v.findViewById(R.id.wq_bt_query);
        etTimeBegin.setOnClickListener(mOnClickListener);
        etTimeEnd.setOnClickListener(mOnClickListener);
    }

    /**
     * 设置查询监听
     */
    public void setOnQueryListener(final OnQueryListener onQqueryListener) {
        // With a null listener the query button keeps the visibility the layout gives it.
        if (onQqueryListener != null) {
            btQuery.setVisibility(VISIBLE);
            btQuery.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An unset end becomes the current time and is kept, so later queries and
                    // cache keys use that same moment.
                    if (timeEnd == 0) {
                        timeEnd = System.currentTimeMillis();
                    }
                    // Equal times count as illegal, so the begin must be strictly earlier than the
                    // end.
                    if (timeBegin < timeEnd) {
                        isQueried = true;
                        onQqueryListener.query();
                    } else {
                        Toast.makeText(_context, R.string.time_range_illegal, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /** 初始化起始时间为今天 */
    public void initTimeBeginAsToday() {
        timeBegin = MyUtils.getTodayBegin();
        etTimeBegin.setText(MyUtils.getFormatDateNoTime(timeBegin));
    }

    /** 存放查询结果 */
    public void saveQueryRs(long timeBegin, long timeEnd, Object rs) {
        // A stored result is found again only when both begin and end match exactly.
        mapRs.put(new BeanTimeRangeQuery(timeBegin, timeEnd), rs);
    }

    /** 取得某个指定时间段的结果集 */
    public Object getQueryRs(long timeBegin, long timeEnd) {
        return mapRs.get(new BeanTimeRangeQuery(timeBegin, timeEnd));
    }

    /** 存放当前时间的查询结果 */
    public void saveQueryRsCur(Object rs) {
        // Uses the fields as they are at call time, so it must run before the user changes the
        // range, or the result is filed under the new range.
        mapRs.put(new BeanTimeRangeQuery(timeBegin, timeEnd), rs);
    }

    /** 取得当前查询出的结果集 */
    public Object getQueryRsCur() {
        return mapRs.get(new BeanTimeRangeQuery(timeBegin, timeEnd));
    }

    public boolean isQueried() {
        return isQueried;
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any view other than the begin field is treated as the end field.
            boolean isBegin = v.getId() == R.id.wq_et_time_begin;
            getDate(isBegin);
        }
    };

    private void getDate(final boolean isBegin) {
        final Calendar calendar = Calendar.getInstance();
        long time = isBegin ? timeBegin : timeEnd;
        // With no time chosen yet, the picker opens on today's date.
        if (time > 0)
            calendar.setTimeInMillis(time);
        DatePickerDialog dialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                StringBuilder date = new StringBuilder();
                // monthOfYear is 0-based, so one is added for display; parts are not zero-padded,
                // so month 3 and day 5 show as 3 and 5.
                date.append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth);
                if (isBegin) {
                    // Begin is local midnight of the chosen day; milliseconds are cleared because
                    // Calendar.set leaves them as they were.
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    timeBegin = calendar.getTimeInMillis();
                    etTimeBegin.setText(date.toString());
                } else {
                    etTimeEnd.setText(date.toString());
                    // End is that midnight plus DAY_LENGTH - 1 ms, i.e. 23:59:59.999 local time,
                    // so the whole day is included. This counts a fixed 24 hours.
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // 终止时间取当天最后一毫秒
                    timeEnd = calendar.getTimeInMillis() + AppContext.DAY_LENGTH - 1;
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public void setTimeBegin(long timeBegin) {
        this.timeBegin = timeBegin;
        etTimeBegin.setText(MyUtils.getFormatDateNoTime(timeBegin));
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
        etTimeEnd.setText(MyUtils.getFormatDateNoTime(timeEnd));
    }

    public long getTimeBegin() {
        return timeBegin;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    /** 时间段查询结果集Bean */
    class BeanTimeRangeQuery {
        /** 起始与终止时间 */
        long timeBegin, timeEnd;

        public BeanTimeRangeQuery(long timeBegin, long timeEnd) {
            this.timeBegin = timeBegin;
            this.timeEnd = timeEnd;
        }

        @Override
        public int hashCode() {
            // Only the begin time feeds the hash, cut to its low 32 bits. Keys with the same begin
            // but different ends share a bucket and are told apart by equals.
            return (int) timeBegin;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof BeanTimeRangeQuery) {
                BeanTimeRangeQuery TimeRangeQuery = (BeanTimeRangeQuery) o;
                return TimeRangeQuery.timeBegin == timeBegin && TimeRangeQuery.timeEnd == timeEnd;
            }
            return false;
        }
    }

    public interface OnQueryListener {
        public void query();
    }
}
