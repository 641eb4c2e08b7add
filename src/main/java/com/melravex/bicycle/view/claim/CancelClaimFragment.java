/*
 * Lets the user withdraw a claim with a typed reason. onLoad binds the views and listeners and
 * reads the claim id from the "clmId" argument. The submit button refuses blank input and then
 * shows a confirmation statement, and only the statement's confirm action sends the request. The
 * trimmed reason is posted as JSON together with the id, and a successful answer returns the user
 * to the StolenVehicleFragment screen rather than one step back.
 */
package com.melravex.bicycle.view.claim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialogListener;
import com.melravex.bicycle.view.insurance2.StolenVehicleFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消理赔
 */
public class CancelClaimFragment extends com.hd.hdframe.base.BaseFragment {
	
	/**
	 * Host activity, which runs the cancel request behind its loading dialog.
	 */
	private MainActivity activity;
    /**
     * Id of the claim being withdrawn, set in onLoad and sent under the key "clmId".
     */
    private int claimId;

    private View backView;
	private View submitView;
	private EditText reasonInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_cancel_claims, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity)getActivity();
            initViews();
            initListeners();
            // This is read after the listeners are set, which works because the id is used only
            // when the confirm action runs. With no arguments the call throws, the error is
            // reported and claimId stays 0.
            claimId = getArguments().getInt("clmId");

        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

	private void initViews() {
        backView = getView().findViewById(R.id.iv_cancelClaims_back);
        submitView = getView().findViewById(R.id.tv_cancelClaims_submit);
        reasonInput = (EditText) getView().findViewById(R.id.et_cancelClaims_input);
	}

	private void initListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                backWithResult(CancelClaimFragment.this, null, R.anim.slide_out_right);
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = reasonInput.getText().toString().trim();
				// Whitespace-only input is trimmed to empty, so the statement dialog is never
				// shown for it.
				if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(getActivity(), "您还没有输入 取消原因");
                    return;
                }
				showCancelStatement();
			}

        });
	}

	private void showCancelStatement() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
		String title = "声明：您的理赔结束，示例应用将停止跟踪您的行为，示例公司和示例保险公司会分析您此间的行为。";
		String content = "";
		// The statement text is passed as the dialog's title, with an empty heading and body.
		dialog.show("", title, content);
		dialog.setListener(new ConfirmDialogListener() {
			@Override
			public void onCancel() {
                // Declining the statement leaves this screen without sending anything, the same as
                // the back button.
                backWithResult(CancelClaimFragment.this, null, R.anim.slide_out_right);
			}
			
			@Override
			public void onConfirm() {
				// The reason is read and trimmed again here, so the text in the field at confirm
				// time is what gets sent.
				String content = reasonInput.getText().toString().trim();
				submitCancel(content);
			}
		});
	}

    /**
     * 取消理赔
     */
	private void submitCancel(String reason) {
		String taskUrl = AppConstants.SERVER_URL + "/app/claim/cancel.do";
		Map<String, Object> maps = new HashMap<String, Object>();
        // The id and reason become one JSON body; the answer comes back to onTaskEvent under the
        // tag "cancel".
        maps.put("clmId", claimId);
        maps.put("reason", reason);
        String json = JsonUtils.toJson2(maps);
        TaskEntity taskEntity = new TaskEntity(taskUrl, getTaskListener(), json, "cancel");
        activity.loadWithDialog(taskEntity, getResources().getString(R.string.uploading));
	}

	@Override
	public void onTaskEvent(String tag, TaskEntity taskEntity) {
		try {
			 String result = taskEntity.getResult();
			 if (ResultUtil.isSuccess(activity, result, "")) {
                 ToastUtil.showToast(getActivity(), "");
				 // On success this pops back to the StolenVehicleFragment entry instead of the
				 // claim screen that opened this one; any other result does nothing more in this
				 // method.
				 activity.backToFragment(StolenVehicleFragment.class.getName(), true, R.anim.slide_out_right);
			 }
		} catch (Exception e) {
			  CrashReporter.reportException(e);
		}
		
	}

}
