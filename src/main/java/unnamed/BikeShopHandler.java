/*
 * Serves two screens with one handler. The constructor that was used sets exactly one activity
 * field, and that field picks the branch for every message. The shops list hides its loading view
 * first and then acts on a page or delete result. The new-shop form takes location fixes and
 * publish outcomes, and both publish outcomes go through endUpload.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.melravex.bicycle.entity.bikeShop.NewBikeShopEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;
import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * Results for the bike shop screens, on the main thread.
 * <p>The user's shops (MyBikeShopActivity), from BikeShopLoader: 102 a page, arg1 the load
 * result; 103 a delete, arg1 0 when it was done.
 * <p>The new shop form (BuildBikeShopActivity): 0 a location fix (obj, an AMapLocation) that
 * fills the shop's position while it has none; 1 the shop was published; 2 publishing failed.
 */
public class BikeShopHandler extends Handler {
    private MyBikeShopActivity myShops;
    private BuildBikeShopActivity buildShop;

    public BikeShopHandler(MyBikeShopActivity activity) {
        this.myShops = activity;
    }

    public BikeShopHandler(BuildBikeShopActivity activity) {
        this.buildShop = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null myShops means the form's constructor was used, so a handler never serves both
        // screens.
        if (myShops != null) {
            handleMyShops(msg);
        } else {
            handleBuildShop(msg);
        }
    }

    private void handleMyShops(Message msg) {
        // Loading is hidden for every message, including codes that no case handles.
        MyBikeShopActivity.hideLoading(myShops);
        switch (msg.what) {
            case 102:
                MyBikeShopActivity.handleLoadResult(myShops, msg.arg1);
                break;
            case 103:
                if (msg.arg1 == 0) {
                    // After a successful delete the activity refreshes its list of shops.
                    MyBikeShopActivity.updateBikeShops(myShops);
                    ToastUtil.show(myShops, "删除成功");
                } else {
                    ToastUtil.show(myShops, "删除失败，请重试");
                }
                break;
        }
    }

    private void handleBuildShop(Message msg) {
        switch (msg.what) {
            case 0:
                // obj must be an AMapLocation for message 0.
                AMapLocation location = (AMapLocation) msg.obj;
                NewBikeShopEntity shop = BuildBikeShopActivity.getShop(buildShop);
                // The fix fills the shop only while its address (wz) is empty and the fix has an
                // address. For example, an empty wz and a fix with an address set wz, jd to the
                // longitude and wd to the latitude; later fixes then leave that position alone.
                if (shop != null && TextUtils.isEmpty(shop.getWz()) && !TextUtils.isEmpty(location.getAddress())) {
                    shop.setWz(location.getAddress());
                    shop.setJd(location.getLongitude());
                    shop.setWd(location.getLatitude());
                    BuildBikeShopActivity.getPositionView(buildShop).setText(location.getAddress());
                }
                break;
            case 1:
                endUpload();
                ToastUtil.show(buildShop, "发布成功");
                // RESULT_OK tells the screen that opened the form that a shop was published.
                buildShop.setResult(Activity.RESULT_OK);
                buildShop.finish();
                break;
            case 2:
                endUpload();
                ToastUtil.show(buildShop, "发布失败，请重试");
                break;
        }
    }

    /**
     * Closes the progress dialog if it is showing and clears the uploading flag, so the form can
     * be sent again.
     */
    private void endUpload() {
        LoadingDialog2 progress = BuildBikeShopActivity.getProgressDialog(buildShop);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        BuildBikeShopActivity.setUploading(buildShop, false);
    }
}
