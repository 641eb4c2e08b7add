/*
 * Shows the progress of a claim's loss assessment and keeps it current by polling. The arguments
 * supply the claim and its policy; the claim status is fetched at once and whenever the screen
 * comes back into view. Each status answer goes through showState, which picks the visible
 * sections and re-arms a five-second poll, while a one-second countdown runs during the pending
 * assessment. Once a result exists, each poll also fetches the calculation, then the QR code
 * string once, then any merchant pay request, which opens ClaimPayFragment until the user has
 * agreed. Both timers run as messages on one Handler, and onRemoved cancels them.
 */
package com.melravex.bicycle.view.claim;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.claims.ClaimAlgDescEty;
import com.melravex.bicycle.entity.insurance.claims.ClaimDetailEty;
import com.melravex.bicycle.entity.insurance.claims.ClaimPayEty;
import com.melravex.bicycle.entity.insurance.claims.ClaimPolicyEty;
import com.melravex.bicycle.entity.insurance.claims.ClaimsStateEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.zxing.encode.QrCodeEncoder;

/**
 * 定损详情界面
 */
@SuppressLint("HandlerLeak")
public class ClaimValueFragment extends com.hd.hdframe.base.BaseFragment {
    
	private MainActivity activity;
    private ClaimDetailEty claimDetail;//理赔详情对象
    private ClaimPolicyEty claimPolicy;//保单对象
    /**
     * Latest status from the server; once set, its rest time and message take precedence over
     * those of claimDetail.
     */
    private ClaimsStateEty claimsState;//定义一个定损详情对象
    /**
     * Calculation of the payout; it is null until the first algorithm answer, and only while it is
     * null does that request show a dialog.
     */
    private ClaimAlgDescEty claimAlgDesc;

	private View backView;//返回界面的按钮
	private View stateLayout;
	private TextView dayNumText;//按天计算天数和小时的
	private TextView timeText;//返回小时
	private TextView smallStateText;//小状态
	private TextView cancelClaimText;
    private TextView promptText;//提示文字
	private View rejectLayout;
	private TextView rejectReasonText;
	private View calculationLayout;
    private TextView purchaseValueText;//购买时车辆价值:
    private TextView depreciationLossText;//丢车时车辆折旧:
	private TextView computationTipsText;//计算提示
	private TextView rateOfExcessText;//赔付比例
	private TextView storeListText;//商户列表
	private ImageView qrCodeImage;//二维码
	private View agreeClaimLayout;
    private TextView agreeMoneyText;//确认理赔
    private TextView agreeTimeText;
    private TextView storeIdText;//商铺名字
	/**
	 * Set once the QR image is drawn, so later valuations query the pay request instead of the QR
	 * string.
	 */
	private boolean qrCodeLoaded;
    /**
     * True after the user approved in the pay screen or after status 4 was shown; it decides
     * whether showPayInfo opens the pay screen or fills in the agreed section.
     */
    private boolean agreed;

    /**
     * Merchant pay request last found, or null if none was found yet or the user rejected it.
     */
    private ClaimPayEty claimPay;
	/**
	 * Remaining assessment time in whole seconds, counted down by message 0.
	 */
	private int restSeconds;//倒计时

    /**
     * Delay in milliseconds before each status poll, sent as message 1.
     */
    private int countdownDelayMs = 5000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_audit_compensation_value, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity)getActivity();
            initViews();
            initListeners();
            loadArguments();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

	private void initViews() {
		backView = getView().findViewById(R.id.iv_ins_back);
        stateLayout = getView().findViewById(R.id.ll_autidValue_state);
        dayNumText = (TextView) getView().findViewById(R.id.tv_autidValue_dayNum);
		timeText = (TextView) getView().findViewById(R.id.tv_autidValue_time);
		smallStateText = (TextView) getView().findViewById(R.id.tv_autidValue_smallState);
		cancelClaimText = (TextView) getView().findViewById(R.id.tv_autidValue_cancelClaim);
        promptText = (TextView) getView().findViewById(R.id.tv_autidValue_prompt);
		rejectLayout = getView().findViewById(R.id.ll_autidValue_reject);
		rejectReasonText = (TextView) getView().findViewById(R.id.tv_autidValue_eeasonForRejection);
		calculationLayout = getView().findViewById(R.id.ll_autidValue_calculationValue);
        purchaseValueText = (TextView) getView().findViewById(R.id.tv_autidValue_ValueOfPurchase);
        depreciationLossText = (TextView) getView().findViewById(R.id.tv_autidValue_cehicleDepreciationLoss);
		computationTipsText = (TextView) getView().findViewById(R.id.tv_autidValue_computationalTips);
		rateOfExcessText = (TextView) getView().findViewById(R.id.tv_autidValue_rateOfExcess);
		storeListText = (TextView) getView().findViewById(R.id.tv_autidValue_storeList);
		qrCodeImage = (ImageView) getView().findViewById(R.id.iv_autidValue_valueQRCode);
		agreeClaimLayout = getView().findViewById(R.id.ll_autidValue_agreeClaim);
        agreeMoneyText = (TextView) getView().findViewById(R.id.tv_autidValue_agreeMoney);
        agreeTimeText = (TextView) getView().findViewById(R.id.tv_autidValue_agreeTime);
        storeIdText = (TextView) getView().findViewById(R.id.tv_autidValue_storeId);
	}

	private void initListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                backWithResult(ClaimValueFragment.this, claimPolicy, R.anim.slide_out_right);
			}
		});

		storeListText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                openFragment(StoreListFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
		});

		cancelClaimText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				Bundle bundle = new Bundle();
				bundle.putInt("clmId", claimDetail.getClmId());
                openFragment(CancelClaimFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
		});
	}

    private void loadArguments() {
        claimDetail = (ClaimDetailEty) getArguments().getSerializable("claimDetail");
        claimPolicy = (ClaimPolicyEty) getArguments().getSerializable("claimPolicy");
        // The status request is sent before showState runs with the status held in the argument,
        // so the screen first shows that status and is redrawn from the answer.
        requestData(0, true);
        showState(claimDetail.getStatus());
    }

    @Override
    public void refreshData() {
		// A refresh only looks for the merchant pay request, with the loading dialog.
		requestData(3, true);
	}

    //根据定损对象status字段来展示不同状态
    private void showState(int status) {
        // Each branch from -1 to 3 keeps the poll alive by scheduling message 1 only when none is
        // pending, so repeated answers never stack polls.
        switch (status) {
        	//-1 待定损，显示倒计时
            case -1:
            	stateLayout.setVisibility(View.VISIBLE);
            	rejectLayout.setVisibility(View.GONE);
            	cancelClaimText.setVisibility(View.VISIBLE);
            	calculationLayout.setVisibility(View.GONE);
            	agreeClaimLayout.setVisibility(View.GONE);
                long restTime = 0L;
                if (claimsState != null) {
                     restTime = claimsState.getRestTime();
                } else {
                     restTime = claimDetail.getRestTime();
                }
            	// showRestStatus reads the rest time itself, from the same source chosen above,
            	// and restarts the countdown from it.
            	showRestStatus(restTime == 0 ? "" : "");
                promptText.setText(getResources().getString(R.string.assessment_countdown));
                // 继续轮询
                if (!countdownHandler.hasMessages(1)) {
                    countdownHandler.sendEmptyMessageDelayed(1, countdownDelayMs);
                }
                break;
            //0、2 待定损
            case 0:
            case 2:
	        	stateLayout.setVisibility(View.VISIBLE);
	        	rejectLayout.setVisibility(View.GONE);
	        	cancelClaimText.setVisibility(View.VISIBLE);
	            calculationLayout.setVisibility(View.GONE);
	            agreeClaimLayout.setVisibility(View.GONE);
	            smallStateText.setText("");
                // 启动轮询
                if (!countdownHandler.hasMessages(1)) {
                    countdownHandler.sendEmptyMessageDelayed(1, countdownDelayMs);
                }
	            break;
            //定损拒赔 1
            case 1:
            	stateLayout.setVisibility(View.VISIBLE);
            	rejectLayout.setVisibility(View.VISIBLE);
            	cancelClaimText.setVisibility(View.VISIBLE);
            	calculationLayout.setVisibility(View.GONE);
            	agreeClaimLayout.setVisibility(View.GONE);
	            smallStateText.setText("");
	            String message = null;
	            // The rejection reason comes from the newest status answer when there is one, else
	            // from the claim passed in.
	            if (claimsState != null) {
	                message = claimsState.getMessage();
	            } else {
                    message = claimDetail.getMessage();
                }
                rejectReasonText.setText(message);
                if (!countdownHandler.hasMessages(1)) {
                    countdownHandler.sendEmptyMessageDelayed(1, countdownDelayMs);
                }
    			break;
    		//定损给出初步结果
    		case 3:
    			stateLayout.setVisibility(View.VISIBLE);
    	        calculationLayout.setVisibility(View.VISIBLE);
    	        rejectLayout.setVisibility(View.GONE);
    	        cancelClaimText.setVisibility(View.GONE);
    	        agreeClaimLayout.setVisibility(View.GONE);
    	        smallStateText.setText("示例公司已确认赔付");
    	        // 停止倒计时
    		    if (countdownHandler.hasMessages(0)) {
                    // Stopping the one-second ticks keeps refreshCountdown from overwriting
                    // dayNumText, which this branch reuses for the claim money.
                    countdownHandler.removeMessages(0);
                }
                // 轮询
                if (!countdownHandler.hasMessages(1)) {
                    countdownHandler.sendEmptyMessageDelayed(1, countdownDelayMs);
                }
                // In this state each poll fetches the calculation again, with a dialog only while
                // none has been loaded; the answer then leads on through showValuation.
                requestData(1, claimAlgDesc == null);
                // This reads claimsState, so the branch expects a parsed status answer to be
                // present.
                dayNumText.setText(String.valueOf(claimsState.getClaimMoney()));
    	        break;
    		/** 最终确认请求返回 */
    		case 4:
                // Final state: both the countdown and the poll are stopped, and nothing in this
                // branch schedules them again.
                if (countdownHandler.hasMessages(0)) {
                    countdownHandler.removeMessages(0);
                }
                if (countdownHandler.hasMessages(1)) {
                    countdownHandler.removeMessages(1);
                }
    			stateLayout.setVisibility(View.GONE);
    			rejectLayout.setVisibility(View.GONE);
    			cancelClaimText.setVisibility(View.GONE);
    			calculationLayout.setVisibility(View.GONE);
    			timeText.setVisibility(View.GONE);
    		    agreeClaimLayout.setVisibility(View.VISIBLE);
                // Without a stored pay request one is fetched with a dialog, and its answer
                // reaches showPayInfo.
                if (claimPay == null) {
                    requestData(3, true);
                } else {
                    showPayInfo();
                }
                // If the pay answer is handled after this line, showPayInfo fills in the agreed
                // section instead of opening the pay screen; with claimPay already set,
                // showPayInfo above ran with the earlier value of agreed.
                agreed = true;
    			break;
        default:
			break;
        }
    }
    
    private void showRestStatus(String status) {
        if (claimsState != null) {
            // Rest time is held in milliseconds and cut to whole seconds, so 90061500 becomes
            // 90061.
            restSeconds = (int) (claimsState.getRestTime() / 1000);
            
        } else {
            restSeconds = (int) (claimDetail.getRestTime() / 1000);
        }
        refreshCountdown();
        smallStateText.setText(status);
    }
    
    /**
     * Bound to the looper of the thread that builds the fragment. Message 0 is the one-second
     * countdown tick and message 1 is the status poll; each is sent only when one is not already
     * pending.
     */
    private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
            case 0:
                // Each tick takes one second off and redraws, and refreshCountdown schedules the
                // next tick.
                restSeconds--;
                refreshCountdown();
                break;
            // A poll asks for the status without a dialog; its answer calls showState, which
            // schedules the next poll, so the loop continues only while successful answers come
            // back.
            case 1:
                // 继续轮询
                ClaimValueFragment.this.requestData(0, false);
                break;
            default:
                break;
			}
		}
	};
    
    private void refreshCountdown() {
        // At zero or below the labels are cleared and no further tick is scheduled, which ends the
        // countdown.
        if (restSeconds <= 0) {
            dayNumText.setText("");
            timeText.setText("");
            return;
        }
        // Splits the seconds into days and a remainder: 90061 seconds gives dayNum 1 and time
        // 3661, which formatDurationHms then formats.
        int dayNum = restSeconds / (24 * 60 * 60);
        int time = 0;
        // When dayNum is 0 the remainder is all of restSeconds, so either branch yields
        // restSeconds modulo one day.
        if (dayNum > 0) {
        	time = restSeconds - (dayNum * 24 * 60 * 60);
        }else {
        	time = restSeconds;
        }
        dayNumText.setText(dayNum + "");
        timeText.setText(DateUtils.formatDurationHms(time));
        // 继续倒计时
        if (!countdownHandler.hasMessages(0)) {
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // Writing the count back in milliseconds lets a later showRestStatus resume from the
        // current value instead of the first one received.
        if (claimDetail != null) {
            claimDetail.setRestTime(restSeconds * 1000);
        }
        if (claimsState != null) {
            claimsState.setRestTime(restSeconds * 1000);
        }
    }


	private void showValuation() {
		timeText.setVisibility(View.GONE);
		promptText.setText("");
        purchaseValueText.setText("购保时车辆估值:" + claimAlgDesc.getEvaluateValue());
        // Rates are fractions turned into whole percents by truncation, so 0.155 shows as 15%.
        depreciationLossText.setText("丢车时车辆折旧:" + (int)(claimAlgDesc.getRateOfDepreciation() * 100) + "%");
		rateOfExcessText.setText("" + (int)(claimAlgDesc.getRateOfExcess() * 100) + "%");
		computationTipsText.setText("" + claimAlgDesc.getClaimAlgDesc());
		// The QR string is fetched once with a dialog; after the image is drawn this step looks
		// for the merchant pay request quietly instead, so the pay lookup begins on a later poll.
		if (!qrCodeLoaded) {
	        // 获取二维码字符串
	        requestData(2, true);
        } else {
            // 查询赔付请求
            requestData(3, false);
        }
	}

    private void showPayInfo() {
        // Before the user has agreed, a found pay request opens ClaimPayFragment and the poll is
        // stopped; the user's decision comes back through onResult.
        if (!agreed) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("claimPay", claimPay);
            this.openFragment(ClaimPayFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
            // 停止轮询
            if (countdownHandler.hasMessages(1)) {
                countdownHandler.removeMessages(1);
            }
        } else {
            // Once agreed, the request's money, request time and outlet name fill the agreed
            // section.
            agreeMoneyText.setText(String.valueOf(claimPay.getMoney()));
            agreeTimeText.setText(DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, claimPay.getReqTime()));
            storeIdText.setText(claimPay.getOutletName());
        }
    }

    @Override
    public void onResult(Object result) {
        // Only a Boolean, as sent back by ClaimPayFragment, is handled, with true meaning
        // approved. After a rejection the stored request is dropped so a new one is looked for,
        // and the status request restarts the poll that showPayInfo stopped.
        if (result instanceof Boolean) {
            agreed = (Boolean) result;
            if (!agreed) {
                claimPay = null;
            }
            requestData(0, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible refreshes the status; becoming hidden stops the countdown and the poll
        // through onRemoved.
        if (isVisibleToUser) {
            this.requestData(0, true);
        } else {
            this.onRemoved();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // claimDetail is null until loadArguments has run, and the status URL needs its claim id.
        if (claimDetail != null) {
            this.requestData(0, true);
        }
    }

    @Override
    public void onRemoved() {
        // 不再轮询
        if (countdownHandler.hasMessages(0)) {
            countdownHandler.removeMessages(0);
        }
        if (countdownHandler.hasMessages(1)) {
            countdownHandler.removeMessages(1);
        }
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // The system back action behaves like the back button, handing the policy to the previous
        // screen, and then takes its return value from the base class.
        backWithResult(this, claimPolicy, R.anim.slide_out_right);
        return super.isBackInterceptedFlag();
    }

    /**
     * 请求数据
     */
    private void requestData(int taskPage, boolean flag) {
        String taskUrl = null, tag = null;

        // Each page maps to a URL ending in the claim id and to a tag that onTaskEvent dispatches
        // on; only pages 0 to 3 are passed.
        switch (taskPage) {
            // 查询理赔定损的状态 http://<server_url>/app/claim/status/{clmId}
            case 0:
                taskUrl = AppConstants.SERVER_URL + "/app/claim/status/" + claimDetail.getClmId() + "";
                tag = "reqData";
                break;
            // 查询理赔定损算法 http://<server_url>/app/claim/queryPolicyClaimAlgDesc/{clmId}
            case 1:
                taskUrl = AppConstants.SERVER_URL + "/app/claim/queryPolicyClaimAlgDesc/" + claimDetail.getClmId() + "";
                tag = "claimAlgDesc";
                break;
            // 获取二维码字符串 http://<server_url>/app/policy/encryptClaimId/{clmId}
            case 2:
                taskUrl = AppConstants.SERVER_URL + "/app/policy/encryptClaimId/" + claimDetail.getClmId() + "";
                tag = "reqQDCodeStr";
                break;
            // 获取理赔定损的赔付请求 http://<server_url>/app/claim/pay/req/query/{clmId}
            case 3:
                taskUrl = AppConstants.SERVER_URL + "/app/claim/pay/req/query/" + claimDetail.getClmId() + "";
                tag = "claimPay";
                break;
        }
        TaskEntity taskEntity = new TaskEntity(taskUrl, getTaskListener(), null, tag);
        taskEntity.setHttpType(1);
        // With flag set the request runs behind the activity's loading dialog; otherwise it runs
        // quietly, as polls do.
        if (flag) {
            activity.loadWithDialog(taskEntity, getResources().getString(R.string.loadingData));
        } else {
            startTask(taskEntity);
        }
    }

	@Override
	public void onTaskEvent(String tag, TaskEntity taskEntity) {
		try {
		    String result = taskEntity.getResult();
			if ("reqData".equals(tag)) {
				String status = null;
				// A failed status answer leads to no showState call, so no further poll is
				// scheduled from it.
				if (ResultUtil.isSuccess(activity, result, status)) {
	                claimsState = JsonUtils.getJsonObject(result, "result", ClaimsStateEty.class);
	                showState(claimsState.getStatus());
				}
            } else if ("claimAlgDesc".equals(tag)) {
				String status = null;
				// On failure the algorithm is asked for again at once, with the dialog shown.
				if (ResultUtil.isSuccess(activity, result, status)) {
				    // 定损结果
				    claimAlgDesc = JsonUtils.getJsonObject(result, "result", ClaimAlgDescEty.class);
                    showValuation();
                } else {
                    // 出错时重新请求
                    requestData(1, true);
                }
			} else if ("reqQDCodeStr".equals(tag)) {
                String resultStr = null;
                if (ResultUtil.isSuccess(activity, result, resultStr)) {
                	// The inner catch reports a bad string or encoding failure and leaves
                	// qrCodeLoaded false, so the next valuation asks for the QR string again.
                	try {
                    	resultStr = JsonUtils.getJsonString(result, "result");
                    	qrCodeImage.setImageBitmap(QrCodeEncoder.createQrCode(resultStr, 280));
                    	qrCodeLoaded = true;
					} catch (Exception e) {
						 CrashReporter.reportException(e);
					}
                }
			} else if ("claimPay".equals(tag)) {
			    String money = null;
                if (ResultUtil.isSuccess(activity, result, money)) {
                    // The result is first read as a string, and only when ToastUtil.isEmpty
                    // rejects it is it parsed as a ClaimPayEty and shown.
                    money = JsonUtils.getJsonString(result, "result");
                    if (!ToastUtil.isEmpty(money)) {
                        claimPay = JsonUtils.getJsonObject(result, "result", ClaimPayEty.class);
                        showPayInfo();
                     }
                }
			}
		} catch (Exception e) {
			 CrashReporter.reportException(e);
		}
		
	}

}
