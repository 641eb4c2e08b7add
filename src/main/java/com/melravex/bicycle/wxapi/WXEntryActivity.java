/*
 * Receives the results that the WeChat SDK delivers to this app's entry activity and rebroadcasts
 * share results. onCreate builds the API object and passes the launching intent to it, and the SDK
 * then calls onReq or onResp. For responses of the other types, the error code is sent in an
 * ACTION_SHARED broadcast under EXTRA_SHARED_RESULT and the activity closes.
 */
package com.melravex.bicycle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melravex.bicycle.util.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 该Activity用于接收微信返回的结果
 */
public class WXEntryActivity extends Activity  implements IWXAPIEventHandler{
	
	private final String TAG = getClass().getSimpleName();
	/** 微信分享广播接收的常量 */
    public static final String ACTION_SHARED = "SHARED_ACTION";
    /**
     * Key of the int errCode extra in the ACTION_SHARED broadcast.
     */
    public static final String EXTRA_SHARED_RESULT = "SHARED_RESULT";
    /**
     * Also used by WXPayEntryActivity, so both entry points create the API with the same app id.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID,
				false);
        wxApi.handleIntent(getIntent(), this);
	}
   

    @Override
    public void onReq(BaseReq baseReq) {
    	// Requests are only logged, and the activity stays open.
    	LogUtil.logInfo(TAG,"baseReq.getType():"+baseReq.getType());
    }

    /**
     * 该方法用于接收微信分享的结果
     */
	@Override
    public void onResp(BaseResp baseResp) {
        LogUtil.logInfo(TAG,"baseResp.getType():"+baseResp.getType());
        // 授权(1)和支付(5)的结果不在这里处理
        if (baseResp.getType() != 1 && baseResp.getType() != 5) {
			// Codes 0, -2 and -4 are not logged in detail; any other code is logged together with
			// its errStr.
			if(baseResp.errCode != -4 &&baseResp.errCode != -2 && baseResp.errCode != 0 ){
				LogUtil.logInfo(TAG,"errCode:"+baseResp.errCode+",errStr:"+baseResp.errStr);
			}
			
			//发送分享结果广播
            Intent intent = new Intent(ACTION_SHARED);
            // Receivers get the raw errCode and have to interpret it themselves.
            intent.putExtra(EXTRA_SHARED_RESULT, baseResp.errCode);
            
            this.sendBroadcast(intent);		
            // Only responses of these types finish here; for the other two, the activity stays
            // open.
            finish();
    	}
    }
}
