package unnamed;

import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.entity.activity.ActivityEntity;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildActActivity;

/**
 * The confirm button of the older activity form's time picker: the time chosen becomes the
 * start (type 1) or the end (type 2) of the activity; an end must come after the start.
 */
public class TimePickerClickListener implements View.OnClickListener {
    private final BuildActActivity activity;
    private final int type;

    public TimePickerClickListener(BuildActActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        TimePickerPopup picker = BuildActActivity.getPickerPopup(activity);
        String time = picker.getTime();
        ActivityEntity entity = activity.getActivityEntity();
        // Any type other than 1 is taken as the end.
        if (type == 1) {
            entity.setKssj(time);
            // The start is taken as chosen; an end set earlier is not checked against it again.
            BuildActActivity.getStartTimeText(activity).setText(time);
        } else {
            TextView start = BuildActActivity.getStartTimeText(activity);
            // The end is compared with the start as shown on the form, not with the entity's
            // field.
            if (!DateUtils.isBeforeFormatted(start.getText().toString().trim(), time, DateUtils.DATE_MINUTE_FORMAT)) {
                ToastUtil.show(activity, "结束时间必须晚于开始时间");
                // A refused end leaves the picker open so another time can be chosen.
                return;
            }
            entity.setJssj(time);
            BuildActActivity.getEndTimeText(activity).setText(time);
        }
        picker.dismiss();
    }
}
