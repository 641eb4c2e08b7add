package unnamed;

import android.bluetooth.BluetoothAdapter;

import com.melravex.bicycle.view.personal.setting.BindingDriveActivity;

/**
 * The icon of the terminal list's Bluetooth dialog: switches Bluetooth on and closes the dialog.
 */
public class BluetoothEnableCallback implements BluetoothDialog.Callback {
    private final BindingDriveActivity activity;

    public BluetoothEnableCallback(BindingDriveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIconClicked() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth. enable() is asked for only when
        // Bluetooth is off.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
        // Closes in every case, even when Bluetooth is not or cannot be switched on.
        BindingDriveActivity.hideBluetoothDialog(activity);
    }
}
