/*
 * Shows and edits five fields of the activity being built, read from the host BuildActActivity's
 * ActivityEntity. Each row is bound once with its type code. A tap reads the value shown, opens an
 * editor, and the host feeds the answer back through updateItem, which maps the type to the
 * TextView to change. The fragment keeps no values of its own; its text views are its only state.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.ActivityEntity;
import com.melravex.bicycle.view.newThings.BuildActActivity;
import com.melravex.bicycle.view.newThings.InputActivity;
import com.melravex.bicycle.view.newThings.SelectTagActivity;

/**
 * The other information of the older activity form (o12_ft_other_info), over the form: the fee
 * (type 12), the bicycle (13), insurance (14) and age (15) requirements, typed in the input screen,
 * and how many riders it takes (16), picked from the choices. The screens are opened for the form
 * (request 100), which keeps the answer and hands it back here through updateItem; back closes
 * this part.
 */
public class OtherInfoFragment extends Fragment {
    /**
     * These are the choices handed to the tag picker for the rider count.
     */
    private static final String[] LIMITS = {"不限", "10人", "20人", "30人", "50人", "100人"};

    /**
     * Kept so the click listeners and updateItem can find the value views; it is null until
     * onCreateView has run.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.o12_ft_other_info, container, false);
        root.findViewById(R.id.o12_otherInfo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BuildActActivity) getActivity()).hideTraceFragment();
            }
        });
        // getActivity is cast to BuildActActivity here and below, so this fragment works only
        // inside that host.
        ActivityEntity entity = ((BuildActActivity) getActivity()).getActivityEntity();
        // A count of 0 shows the unlimited string resource; any other count shows as the number
        // with 人 appended, so 20 becomes 20人.
        String limit = entity.getXzrs() == 0 ? getString(R.string.unlimited) : entity.getXzrs() + "人";
        bind(12, R.id.o12_otherInfo_fee_row, R.id.o12_otherInfo_fee, "活动费用", entity.getHdfy());
        bind(13, R.id.o12_otherInfo_bicycle_row, R.id.o12_otherInfo_bicycle, "车辆要求", entity.getClyq());
        bind(14, R.id.o12_otherInfo_insurance_row, R.id.o12_otherInfo_insurance, "保险保障", entity.getBbzb());
        bind(15, R.id.o12_otherInfo_age_row, R.id.o12_otherInfo_age, "年龄要求", entity.getNlyq());
        bind(16, R.id.o12_otherInfo_limit_row, R.id.o12_otherInfo_limit, "限招人数", limit);
        return root;
    }

    /**
     * Fills a row's value and wires its tap; the type and title travel to the editor so the answer
     * can be routed back to this row.
     */
    private void bind(final int type, int rowId, final int valueId, final String title, String value) {
        ((TextView) root.findViewById(valueId)).setText(value);
        root.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read at tap time, not taken from the bound value, so an answer
                // already applied by updateItem is what the editor opens with.
                String current = ((TextView) root.findViewById(valueId)).getText().toString();
                Intent intent;
                // Type 16 picks from LIMITS with limitCount 1; every other type opens free text
                // input with limitCount 20.
                if (type == 16) {
                    intent = new Intent(getActivity(), SelectTagActivity.class);
                    intent.putExtra("limitCount", 1);
                    intent.putExtra("tags", LIMITS);
                } else {
                    intent = new Intent(getActivity(), InputActivity.class);
                    intent.putExtra("limitCount", 20);
                }
                intent.putExtra("type", type);
                intent.putExtra("title", title);
                intent.putExtra("content", current);
                // Started from the activity rather than the fragment, so the result with request
                // 100 reaches the host's onActivityResult.
                getActivity().startActivityForResult(intent, 100);
            }
        });
    }

    /** Shows the answer of the item of the type. */
    public void updateItem(int type, String content) {
        int valueId;
        switch (type) {
            case 12:
                valueId = R.id.o12_otherInfo_fee;
                break;
            case 13:
                valueId = R.id.o12_otherInfo_bicycle;
                break;
            case 14:
                valueId = R.id.o12_otherInfo_insurance;
                break;
            case 15:
                valueId = R.id.o12_otherInfo_age;
                break;
            // Any type other than 12 to 15 lands on the rider count row, so an unknown type
            // overwrites that row.
            default:
                valueId = R.id.o12_otherInfo_limit;
                break;
        }
        ((TextView) root.findViewById(valueId)).setText(content);
    }
}
