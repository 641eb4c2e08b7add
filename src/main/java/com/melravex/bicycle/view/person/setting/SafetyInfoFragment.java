/*
 * Collects the rider's gender, birthday, nickname and city plus the current bike's name and brand,
 * prefilled from the account and the current device, and posts them as JSON. City and brand are
 * picked in child fragments whose results return through onResult, which uses lastClickedIndex to
 * know which picker answered. validateForm checks the fields in a fixed order before
 * submitSafetyInfo sends the task. onTaskEvent copies a successful brand and name onto the current
 * device and closes the page. The fields are shared between the loader, the pickers, validation
 * and submit.
 */
package com.melravex.bicycle.view.person.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ter.BrandEntity;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CityCodeLookup;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.DatePicker;
import com.melravex.bicycle.view.person.devicemgr.BrandSelectFragment;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;

import java.util.HashMap;

public class SafetyInfoFragment extends BaseFragment {
    /**
     * gender is 0 for man and 1 for woman, matching the click positions; lastClickedIndex is the
     * position of the most recent click.
     */
    private int gender, brandId, devId, lastClickedIndex;
    /**
     * provinceCode is only set by a city pick, while cityCode is also loaded from the account.
     */
    private String birthday, nickname, bikeName, brandName, provinceCode, cityCode;
    private TextView manView, womanView, birthdayView, cityView, brandView, completeView;
    private EditText nicknameEdit, bikeNameEdit;
    private View birthdayRow, cityRow, brandRow;
    private MainActivity activity;
    private DeviceController deviceHolder;

    @Override
    public void onTaskEvent(String type, TaskEntity task) {
        try {
            String json = task.getResult();
            // Any task result is handled here, not only the submit; success means a non-empty body
            // with a true success field.
            if (!TextUtils.isEmpty(json) && JsonUtils.getJsonBoolean(json, "success")) {
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.upload_success));
                // Copies the submitted brand and bike name onto the current device so other
                // screens see them; brandName is only set by a brand pick.
                if (!ToastUtil.isEmpty(brandName)) {
                    deviceHolder.getCurrentDevice().setBrand(brandName);
                }
                if (!ToastUtil.isEmpty(bikeName)) {
                    deviceHolder.getCurrentDevice().setName(bikeName);
                }
                finishFragment(SafetyInfoFragment.this, true, R.anim.slide_out_right);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a failed result and on any exception, since only the success path returns
        // early.
        ToastUtil.showToast(getActivity(), getResources().getString(R.string.upload_failure));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_safety_info, container, false);
    }

    @Override
    public void onLoad() {
        try {
            // initViews must run first because the listeners and loadUserInfo use the views it
            // finds; an exception is sent to CrashReporter and skips the remaining steps.
            initViews(getView());
            setClickListeners();
            loadUserInfo();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
    
    private void initViews(View view) {
        completeView = (TextView) view.findViewById(R.id.tv_safetyInfo_complete);
        manView = (TextView) view.findViewById(R.id.tv_safetyInfo_man);
        womanView = (TextView) view.findViewById(R.id.tv_safetyInfo_woman);
        birthdayView = (TextView) view.findViewById(R.id.tv_safetyInfo_birthday);
        cityView = (TextView) view.findViewById(R.id.tv_safetyInfo_city);
        brandView = (TextView) view.findViewById(R.id.tv_safetyInfo_brand);
        bikeNameEdit = (EditText) view.findViewById(R.id.et_safetyInfo_bikeName);
        nicknameEdit = (EditText) view.findViewById(R.id.et_safetyInfo_nickanme);
        birthdayRow = view.findViewById(R.id.rl_safetyInfo_birthday);
        cityRow = view.findViewById(R.id.rl_safetyInfo_city);
        brandRow = view.findViewById(R.id.rl_safetyInfo_brand);
        // Man is selected at start to match gender's default value of 0, until the user's saved
        // gender is loaded.
        manView.setSelected(true);
    }

    // 0 man, 1 woman, 2 birthday, 3 city, 4 brand, 5 complete
    private void setClickListeners() {
        manView.setOnClickListener(new SafetyInfoClickListener(0));
        womanView.setOnClickListener(new SafetyInfoClickListener(1));
        birthdayRow.setOnClickListener(new SafetyInfoClickListener(2));
        cityRow.setOnClickListener(new SafetyInfoClickListener(3));
        brandRow.setOnClickListener(new SafetyInfoClickListener(4));
        completeView.setOnClickListener(new SafetyInfoClickListener(5));
    }
    
    private void loadUserInfo() {
        // deviceHolder is set here and later used by onTaskEvent, so a result can only be applied
        // after this has run.
        activity = (MainActivity) getActivity();
        deviceHolder = activity.getDeviceManager();
        brandView.setText(deviceHolder.getCurrentDevice().getBrand());
        bikeNameEdit.setText(deviceHolder.getCurrentDevice().getName());
        devId = deviceHolder.getCurrentDevice().getDevId();
        nickname = AccountManager.getInstance().getUserInfo().getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEdit.setText(nickname);
        }
        // The saved gender replaces the man default set in initViews.
        gender = AccountManager.getInstance().getUserInfo().getGender();
        updateGenderSelection();
        long mills = AccountManager.getInstance().getUserInfo().getBirth();
        // A birth time of 0 or less is treated as unset and leaves the field blank.
        if (mills > 0) {
            birthday = DateUtils.formatMillis("yyyy-MM-dd", mills);
            birthdayView.setText(birthday);
        }
        cityCode = AccountManager.getInstance().getUserInfo().getCityCode();
        // Loading cityCode from the account lets validation pass without a new city pick; the view
        // shows the city name looked up from the code.
        if (!TextUtils.isEmpty(cityCode)) {
            cityView.setText(CityCodeLookup.getCityByCode(getActivity(), cityCode));
        }
    }
    
    private void showBirthdayPicker() {
        // The picker starts at today's date.
        final DatePicker pickerView = new DatePicker(getActivity(),
                DateUtils.formatNow("yyyy-MM-dd"));
        pickerView.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is closed first, so an invalid date ends the dialog with only a toast
                // and keeps the old value.
                pickerView.dismiss();
                String time = pickerView.getDateWheel().getSelectedDate();
                // Only a date before today is accepted.
                if (!DateUtils.isBeforeFormatted(time, DateUtils.formatNow("yyyy-MM-dd"),
                        "yyyy-MM-dd")) {
                    ToastUtil.showToast(getActivity(), "请求选择有效的日期");
                    return;
                }
                // Only the label changes; validateForm later reads the birthday back from it.
                birthdayView.setText(time);
            }
        });
    }


    @Override
    public void onResult(Object backData) {
        // lastClickedIndex tells whose result this is: 4 for the brand screen, 3 for the city
        // screen; results for other indexes are ignored.
        switch (lastClickedIndex) {
            case 4:
                BrandEntity entity = (BrandEntity) backData;
                brandId = entity.getBrandId();
                // Joins the English and Chinese names with no separator, e.g. "A" and "B" give
                // "AB".
                brandName = entity.getBrandNameEn() + entity.getBrandNameZh();
                brandView.setText(brandName);
                break;
            case 3:
                // SelectCityFragment returns province code, city name and city code, in that
                // order.
                String[] city = (String[]) backData;
                cityView.setText(city[1]);
                provinceCode = city[0];
                cityCode = city[2];
                break;
        }
    }

    private void updateGenderSelection() {
        // Any value other than 1 shows man as selected.
        if (gender == 1) {
            womanView.setSelected(true);
            manView.setSelected(false);
        } else {
            womanView.setSelected(false);
            manView.setSelected(true);
        }
    }
    
    private void validateForm() {
        // Reads the form back into the fields that submitSafetyInfo sends, trimming spaces.
        birthday = birthdayView.getText().toString().trim();
        nickname = nicknameEdit.getText().toString().trim();
        bikeName = bikeNameEdit.getText().toString().trim();
        String brand = brandView.getText().toString().trim();
        // Checks run in the order birthday, nickname, city, bike name, brand; the first missing
        // one shows a toast and stops, and the form is submitted only when all pass.
        if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showToast(getActivity(), "请选择出生日期");
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast(getActivity(), "请填写昵称");
            return;
        }
        if (TextUtils.isEmpty(cityCode)) {
            ToastUtil.showToast(getActivity(), "请选择城市");
            return;
        }
        if (TextUtils.isEmpty(bikeName)) {
            ToastUtil.showToast(getActivity(), "请填写车辆名");
            return;
        }
        // The brand check uses the label text, so a brand loaded from the device passes without a
        // new pick.
        if (TextUtils.isEmpty(brand)) {
            ToastUtil.showToast(getActivity(), "请选择车辆品牌");
            return;
        }
        submitSafetyInfo();
    }
    
    private void submitSafetyInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // gender goes out as its 0/1 code and birth as the yyyy-MM-dd text from the label.
        map.put("userId", AccountManager.getInstance().getAccountId());
        map.put("devId", devId);
        map.put("gender", gender);
        map.put("birth", birthday);
        map.put("nickname", nickname);
        map.put("provinceCode", provinceCode);
        map.put("cityCode", cityCode);
        if (!ToastUtil.isEmpty(bikeName)) {
            // optional
            map.put("devName", bikeName);
        }
        // brandId is sent unless it is -1; a brand pick sets it from the BrandEntity.
        if (brandId != -1) {
           // optional 
           map.put("brandId", brandId);
        }
        // The map is serialized twice, once for the log and once for the request body.
        LogUtil.log(getTagName(), JsonUtils.toJson2(map));
        TaskEntity task = new TaskEntity(AppConstants.SERVER_URL + "/app/user/completeSafeInfo.do",
                getTagName(), JsonUtils.toJson2(map), "completeSafeInfo");
        MainActivity ac = (MainActivity) getActivity();
        // The loading indicator is shown before the task runs; its response reaches onTaskEvent.
        ac.showLoading(getResources().getString(R.string.uploading));
        executeTask(task);
    }
    
    @Override
    public boolean isBackInterceptedFlag() {
        return true;
    }
    
    private class SafetyInfoClickListener implements OnClickListener {
        /**
         * Fixed at construction; it selects the action in onClick and is stored in
         * lastClickedIndex.
         */
        private int position;

        private SafetyInfoClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (position) {
                case 0:
                case 1:
                    // For positions 0 and 1 the position is itself the gender code.
                    gender = position;
                    updateGenderSelection();
                    break;
                case 4:
                    startFragment(BrandSelectFragment.class.getName(), null, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 2:
                    showBirthdayPicker();
                    break;
                case 3:
                    startFragment(SelectCityFragment.class.getName(), null, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 5:
                    validateForm();
                    break;
                default:
                    break;
            }
            // Recorded after every click so that onResult, which runs when a picker returns, knows
            // which one was opened.
            lastClickedIndex = position;
        }
    }
    
}
