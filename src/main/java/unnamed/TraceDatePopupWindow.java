/*
 * Stores a picked day on the trace screen as yyyy-MM-dd, shows it in year-month-day form, marks
 * the screen for a refresh and asks for that day's track behind a loading message; closing the
 * popup deselects the date view.
 */
package unnamed;

import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The trace screen's day: a picked day becomes the trace's date (shown as "2016年3月5日") and its
 * track is asked for.
 */
public class TraceDatePopupWindow extends DatePopupWindow {
    private final MyTraceActivity activity;

    public TraceDatePopupWindow(MyTraceActivity.TraceActionListener listener, MyTraceActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onDatePicked(Calendar day) {
        MyTraceActivity.setTraceDate(activity, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()));
        // Calendar months start at 0, so March (2) shows as 3月.
        MyTraceActivity.getTimeView(activity).setText(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月"
                + day.get(Calendar.DAY_OF_MONTH) + "日");
        MyTraceActivity.setNeedsRefresh(activity, true);
        MyTraceActivity.callShowLoading(activity, "正在加载…");
        MyTraceActivity.callRequestTrace(activity);
    }

    @Override
    protected void onClosed() {
        MyTraceActivity.getTimeView(activity).setSelected(false);
    }
}
