package unnamed;

import android.content.Intent;
import android.view.View;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;

/**
 * The recharge button of the month task: recharging is done in the program's main screen, which
 * checks the bike's fees and offers the payment when they are due; the month task closes.
 */
public class MonthTaskRechargeListener implements View.OnClickListener {
    private final MonthTaskActivity activity;

    public MonthTaskRechargeListener(MonthTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The main screen is started before this one finishes, so the user lands there rather than
        // on the screen beneath.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
