/*
 * Shows a battery or power percentage as a progress bar plus text, and marks both views selected
 * when the value is above 10.
 */
package com.melravex.bicycle.view.home.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravex.bicycle.R;

public class HomePowerView {

    private static final int POWER_THRESHOLD = 10;

    private ProgressBar progressBar;
    private TextView powerText;

    public HomePowerView(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.pb_home_power);
        powerText = (TextView) v.findViewById(R.id.tv_home_power);
    }

    public void setPower(int power) {
        // The comparison is strict: 10 leaves both views unselected and 11 selects them, so a
        // selector drawable can style the two ranges differently.
        progressBar.setSelected(power > POWER_THRESHOLD);
        powerText.setSelected(power > POWER_THRESHOLD);
        progressBar.setProgress(power);
        powerText.setText(power + "%");
    }

}
