/*
 * Builds one edit page from the host UpdateInfoActivity's selected item and loaded profile, then
 * validates the input and hands it to the host's presenter. onCreateView binds the views, wires
 * cancel and confirm, and calls prepare. prepare records the item in a field that confirm branches
 * on, so prepare must run before any confirm. The password goes alone as text; every other item
 * goes as a full copy of the profile with one field changed. The page never closes itself on
 * success, while cancel asks the host to hide it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonalInformationEntity;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.setting.UpdateInfoActivity;

/**
 * The edit page of one item of the older profile screen (the item its host chose): the nickname,
 * the password (typed twice), the gender, the birthday (yyyy-MM-dd), the phone, the emergency
 * phone or the e-mail address. Confirm sends the change through the host's presenter (104 for a
 * profile field, 105 for the password); the host closes the page once the server has it.
 */
public class ModifyInfoFragment extends Fragment {
    /**
     * Item codes as returned by getSelectedItem(). Code 5 has no case, so its page shows only the
     * layout's defaults and confirm submits nothing for it.
     */
    private static final int NICKNAME = 1;
    private static final int PASSWORD = 2;
    private static final int GENDER = 3;
    private static final int BIRTHDAY = 4;
    private static final int PHONE = 6;
    private static final int EMERGENCY = 7;
    private static final int EMAIL = 8;

    private EditText input;
    private EditText repeat;
    private RadioButton male;
    private RadioButton female;
    /**
     * Set once by prepare from the host's selection; confirm reads this field instead of asking
     * the host again.
     */
    private int item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.o11_ft_modify_info, container, false);
        input = (EditText) root.findViewById(R.id.o11_modify_info_input);
        repeat = (EditText) root.findViewById(R.id.o11_modify_info_repeat);
        male = (RadioButton) root.findViewById(R.id.o11_modify_info_male);
        female = (RadioButton) root.findViewById(R.id.o11_modify_info_female);
        root.findViewById(R.id.o11_modify_info_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the page without submitting anything.
                UpdateInfoActivity.hideFragment(host());
            }
        });
        root.findViewById(R.id.o11_modify_info_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        prepare(root);
        return root;
    }

    /**
     * Casts getActivity(), so the fragment must be attached to an UpdateInfoActivity whenever this
     * is called.
     */
    private UpdateInfoActivity host() {
        return (UpdateInfoActivity) getActivity();
    }

    /** Shows the chosen item with its present value. */
    private void prepare(View root) {
        item = host().getSelectedItem();
        // The profile may be null when it has not loaded. Text fields then start empty and gender
        // falls back to male.
        PersonalInformationEntity info = UpdateInfoActivity.getPersonalInfo(host());
        TextView title = (TextView) root.findViewById(R.id.o11_modify_info_title);
        switch (item) {
            case NICKNAME:
                title.setText("修改昵称");
                input.setText(info == null ? "" : info.getNickname());
                break;
            case PASSWORD:
                title.setText("修改密码");
                input.setHint("新密码");
                // Masks the typed password; the repeat field is shown only for this item.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                repeat.setVisibility(View.VISIBLE);
                break;
            case GENDER:
                title.setText("修改性别");
                input.setVisibility(View.GONE);
                root.findViewById(R.id.o11_modify_info_gender).setVisibility(View.VISIBLE);
                (info != null && info.getGender() == 1 ? female : male).setChecked(true);
                break;
            case BIRTHDAY:
                title.setText("修改生日");
                input.setHint("yyyy-MM-dd");
                input.setText(info == null ? "" : info.getBirthday());
                break;
            case PHONE:
                title.setText("修改电话");
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setText(info == null ? "" : info.getPhone());
                break;
            case EMERGENCY:
                title.setText("修改紧急联系电话");
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setText(info == null ? "" : info.getEmergencyCall());
                break;
            case EMAIL:
                title.setText("修改邮箱");
                input.setText(info == null ? "" : info.getEmial());
                break;
        }
    }

    private void confirm() {
        // Input is trimmed before any check. For example, "  abc123 " becomes "abc123", which
        // meets the six-character minimum.
        String text = input.getText().toString().trim();
        if (item == PASSWORD) {
            // The repeat field is trimmed too before comparing. With "abc12" the page refuses;
            // "abc123" typed twice submits.
            if (text.length() < 6) {
                ToastUtil.show(host(), "密码至少6位");
            } else if (!text.equals(repeat.getText().toString().trim())) {
                ToastUtil.show(host(), "两次输入的密码不一致");
            } else {
                host().showLoading("正在提交…");
                // The password path skips the profile check below, so it is sent with code 105
                // even if the profile never loaded.
                host().getPresenter().submit(105, text);
            }
            return;
        }
        PersonalInformationEntity info = UpdateInfoActivity.getPersonalInfo(host());
        // Without a loaded profile there is nothing to copy, so confirm does nothing and gives no
        // message.
        if (info == null) {
            return;
        }
        // Gender needs no text because its input is hidden; every other item rejects blank input.
        if (item != GENDER && ToastUtil.isEmpty(text)) {
            ToastUtil.show(host(), "请输入内容");
            return;
        }
        // A copy carries the change, so the shown profile stays as it was until the server has it.
        PersonalInformationEntity changed = JsonUtils.fromJsonClass(JsonUtils.toJson(info), PersonalInformationEntity.class);
        switch (item) {
            case NICKNAME:
                changed.setNickname(text);
                break;
            case GENDER:
                changed.setGender(female.isChecked() ? 1 : 0);
                break;
            case BIRTHDAY:
                // Checks only the shape: four digits, a dash, one or two digits, a dash, one or
                // two digits, matched against the whole text. Month and day ranges are not
                // checked, so 99 passes as a month.
                if (!text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                    ToastUtil.show(host(), "请按 yyyy-MM-dd 输入生日");
                    return;
                }
                changed.setBirthday(text);
                break;
            case PHONE:
                changed.setPhone(text);
                break;
            case EMERGENCY:
                changed.setEmergencyCall(text);
                break;
            case EMAIL:
                changed.setEmial(text);
                break;
            // An item with no field here (such as 5) leaves without submitting.
            default:
                return;
        }
        // Both submit paths show the loading indicator first; this fragment never hides it itself.
        host().showLoading("正在提交…");
        host().getPresenter().submit(104, changed);
    }
}
