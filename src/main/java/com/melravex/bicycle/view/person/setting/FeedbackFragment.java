/*
 * Lets the user pick a feedback category from a popup list and type details, then posts both with
 * device and app version data as JSON and closes itself once the server reports success. onLoad
 * wires the views. The category label opens showTypePopup, and the confirm button runs
 * validateInput and then uploadFeedback. The list adapter calls back into onFeedbackTypeSelected.
 * selectedType is the shared state: it is shown on the label and sent as feedType, and the
 * response comes back later through onTaskEvent, matched by the request type string.
 */
package com.melravex.bicycle.view.person.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.upgrade.UpgradeManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.setting.adapter.FeedbackTypeAdapter;
import com.melravex.bicycle.view.person.setting.adapter.FeedbackTypeAdapter.FeedbackTypeListener;
import com.melravex.bicycle.view.person.setting.enums.FeedbackType;

import java.util.HashMap;

public class FeedbackFragment extends BaseFragment implements OnClickListener, FeedbackTypeListener {
    /**
     * Tags the submit task so onTaskEvent can tell its response from others delivered to this
     * fragment.
     */
    private static final String requestTypePostFeedback = "request_type_post_feedback";
    /**
     * Categories in the order the popup list shows them.
     */
    private FeedbackType[] feedbackTypes = new FeedbackType[] {
            FeedbackType.REQUIREMENT_OPTIMIZING, FeedbackType.UI_OPTIMIZING,
            FeedbackType.PERFORMANCE_PROBLEM, FeedbackType.SYSTEM_PROBLEM,
            FeedbackType.SAFETY_PROBLM, FeedbackType.OTHER_PROBLEM
    };
    /**
     * Starts as the first category, so a user who never opens the popup sends that one; initViews
     * shows its label.
     */
    private FeedbackType selectedType = FeedbackType.REQUIREMENT_OPTIMIZING;
    private TextView problemText;
    private EditText feedbackDetails;
    private PopupWindow typePopup;
    /**
     * Time of the last confirm tap, used by validateInput to drop taps that come within 300 ms of
     * it; starting at 0 lets the first tap through.
     */
    private long lastClickTime;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_feedback, container, false);
    }

    @Override
    public void onLoad() {
        // mainActivity must be set before any submit, since uploadFeedback and onTaskEvent use it.
        mainActivity = (MainActivity) getActivity();
        initViews(getView());
        setClickListeners(getView());
    }

    private void initViews(View view) {
        problemText = (TextView) view.findViewById(R.id.tv_my_problem);
        problemText.setText(selectedType.getmStringResourse());
        feedbackDetails = (EditText) view.findViewById(R.id.et_feedback_details);
    }

    private void setClickListeners(View view) {
        // If an id is not found, findViewById returns null and the exception ends the loop, so
        // later ids get no listener; the exception is only logged.
        try {
            int[] ids = new int[] {
                    R.id.setting_back, R.id.tv_my_problem, R.id.tv_confirm
            };
            for (int id : ids) {
                view.findViewById(id).setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isBackInterceptedFlag() {
        // Back first closes an open category popup; the return value is still left to the base
        // class.
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
        return super.isBackInterceptedFlag();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                Bundle args = new Bundle();
                args.putInt("refresh", 1);
                finishFragment(FeedbackFragment.this, args, R.anim.slide_out_right);
                break;
            case R.id.tv_my_problem:
                // Opens a new popup only when none is showing, so repeated taps don't stack
                // windows.
                if (typePopup == null || !typePopup.isShowing()) {
                    showTypePopup();
                }
                break;
            case R.id.tv_confirm:
                if (validateInput()) {
                    uploadFeedback();
                }
                // Recorded after every confirm tap, passed or not, so each rejected quick tap
                // restarts the window: taps at 1000, 1200 and 1400 ms let only the first through.
                lastClickTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void onTaskEvent(final String type, final TaskEntity task) {
        try {
            String mJson = task.getResult();
            // Only the feedback submit is handled; ResultUtil.isSuccess decides success from the
            // JSON and is given a failure message. Any other type or a failed result leaves the
            // page open.
            if (requestTypePostFeedback.equals(type)
                    && ResultUtil.isSuccess(mainActivity, mJson, "提交失败!")) {
                ToastUtil.showToast(getActivity(), "提交成功!");
                // Waits 500 ms so the success toast can be seen before the page closes, returning
                // refresh=1 just like the back button.
                problemText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putInt("refresh", 1);
                        finishFragment(FeedbackFragment.this, args, R.anim.slide_out_right);
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void uploadFeedback() {
        String url = AppConstants.SERVER_URL + "/app/user/createFeed.do";
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("deviceModel", android.os.Build.MODEL);
        param.put("deviceOS", android.os.Build.VERSION.RELEASE);
        param.put("appVersion",
                UpgradeManager.getVersionName(getActivity()));
        // feedType is the selected category's id, not its label.
        param.put("feedType", selectedType.getmId());
        param.put("feedDetail", feedbackDetails.getText().toString());
        String body = JsonUtils.toJson2(param);
        TaskEntity task = new TaskEntity(url, getTagName(), body, requestTypePostFeedback);
        task.setHttpType(0);
        // Sent as a body built from the param map, shown behind a "submitting" dialog; the result
        // arrives in onTaskEvent with requestTypePostFeedback.
        mainActivity.loadWithDialog(task, "提交中...");
    }

    private boolean validateInput() {
        // Debounce: a tap less than 300 ms after the previous confirm tap is ignored with no
        // message.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), "无网络,请检查网络连接!");
            return false;
        }
        // Whitespace-only text counts as empty, e.g. "   " trims to length 0 and is refused with a
        // toast.
        if (TextUtils.isEmpty(feedbackDetails.getText()) 
                || feedbackDetails.getText().toString().trim().length() == 0) {
            ToastUtil.showToast(getActivity(), "请填写详细说明,以便我们更好地为您服务!");
            return false;
        }
        return true;
    }

    private void showTypePopup() {
        final View pRoot = View.inflate(getActivity(),
                R.layout.pop_select_feedback_type, null);
        ListView pl = (ListView) pRoot.findViewById(R.id.lv);
        pl.setDividerHeight(0);
        pl.setAdapter(new FeedbackTypeAdapter(feedbackTypes, getActivity(), this));

        // A full-size window, created fresh on each open, whose adapter calls back into
        // onFeedbackTypeSelected.
        typePopup = new PopupWindow(pRoot, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        typePopup.setBackgroundDrawable(cd);

        pRoot.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the popup when a finger lifts below the top edge of rl_content, e.g. with
                // top at 200 px a release at y=350 dismisses and one at y=120 does not. Returning
                // true consumes every touch on the root.
                int top = pRoot.findViewById(R.id.rl_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > top) {
                        typePopup.dismiss();
                    }
                }
                return true;
            }
        });
        typePopup.showAsDropDown(problemText, 0, 0);
        // Animation, focus and outside-touch are set after showing, and update() applies them to
        // the window already on screen.
        typePopup.setAnimationStyle(R.style.popwin_anim_style);
        typePopup.setFocusable(true);
        typePopup.setOutsideTouchable(false);
        typePopup.update();
    }

    @Override
    public void onFeedbackTypeSelected(FeedbackType type) {
        // A null category from the adapter is ignored, keeping the previous choice.
        if (type == null) {
            return;
        }
        selectedType = type;
        problemText.setText(selectedType.getmStringResourse());
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }
}
