package unnamed;

import android.view.View;

import com.melravex.bicycle.entity.pay.MonthTaskEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;

import java.util.Locale;

/**
 * The bill button of the month task: shows the month's bill from the loaded task, the distance
 * ridden, the fees charged (kept in fen) and the account's balance.
 */
public class MonthTaskBillListener implements View.OnClickListener {
    private final MonthTaskActivity activity;

    public MonthTaskBillListener(MonthTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MonthTaskEntity task = MonthTaskActivity.getMonthTask(activity);
        // Before the loader has delivered a task there is nothing to bill, so a toast replaces the
        // dialog.
        if (task == null) {
            ToastUtil.show(activity, "暂无账单");
            return;
        }
        // The fee is kept in fen and divided by 100, so 1250 prints as 12.50 yuan. The balance
        // prints as given. Locale.CHINA keeps the decimal point.
        String bill = String.format(Locale.CHINA, "本月里程：%dkm\n本月计费：%.2f元\n账户余额：%.2f元",
                task.getLc(), task.getJfje() / 100.0, task.getYe());
        new ConfirmDialog(activity).show("本月账单", bill, "确定");
    }
}
