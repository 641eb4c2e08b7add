/*
 * Receives WeChat payment results and forwards each one as a broadcast that carries the SDK error
 * code. The intent is handled both in onCreate and in onNewIntent, so an instance that is reused
 * still processes a later result.
 */
package com.melravex.bicycle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI wxApi;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        wxApi = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		// setIntent keeps getIntent in step with the newest result.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}
	
	/**
	 * Requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Listeners match on this action string and read the int extra errCode; every response is
		// forwarded whatever its type, and then the activity closes.
		Intent wxIntent = new Intent("com.bicycle.action_wxpay_result");
		wxIntent.putExtra("errCode", resp.errCode);
		sendBroadcast(wxIntent);
		finish();
	}
}
