/*
 * Builds each bound-terminal row, reusing a recycled row when one is passed, and wires its three
 * buttons to the binding screen. Rename and brand first store the row's position on the screen, so
 * it is set before the screen acts. Unbind hands the confirmation the terminal's zdid. The list
 * itself lives in the base adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.tetminal.BindDriveEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.setting.BindingDriveActivity;

import java.util.ArrayList;

/**
 * The rows of the bound terminals (o11_item_terminal): the bike's name (the serial number while
 * it has none), the serial number and the brand, with buttons to rename the bike, choose its
 * brand from the server's brands, and unbind the terminal (after a confirmation).
 */
public class TerminalAdapter extends TerminalAdapterBase {
    /**
     * Passed with the confirmation as its action code.
     */
    private static final int UNBIND = 1;

    private final Context context;
    private final BindingDriveActivity activity;

    public TerminalAdapter(Context context, BindingDriveActivity activity, ArrayList<BindDriveEntity> drives) {
        super(drives);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the listeners of the row it showed before; all three are
        // replaced below, so a click acts on this position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.o11_item_terminal, parent, false);
        // For example, with an empty zdmc and a zdid of A1, the name shows A1; an empty clpp shows
        // "未设置品牌".
        final BindDriveEntity drive = getItem(position);
        ((TextView) row.findViewById(R.id.o11_terminal_name)).setText(
                ToastUtil.isEmpty(drive.getZdmc()) ? drive.getZdid() : drive.getZdmc());
        ((TextView) row.findViewById(R.id.o11_terminal_serial)).setText("终端系列号：" + drive.getZdid());
        ((TextView) row.findViewById(R.id.o11_terminal_brand)).setText(
                ToastUtil.isEmpty(drive.getClpp()) ? "未设置品牌" : drive.getClpp());
        row.findViewById(R.id.o11_terminal_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingDriveActivity.setPosition(activity, position);
                BindingDriveActivity.openModifyBikeActivity(activity, position);
            }
        });
        row.findViewById(R.id.o11_terminal_brandButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored before request code 107 goes to the data manager, so it
                // is already in place when the request starts.
                BindingDriveActivity.setPosition(activity, position);
                BindingDriveActivity.getDataManager(activity).request(107);
            }
        });
        row.findViewById(R.id.o11_terminal_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingDriveActivity.confirmTerminal(activity, "解除绑定", drive.getZdid(), UNBIND);
            }
        });
        return row;
    }
}
