/*
 * Dispatches the profile screen's messages on msg.what. A picked picture leads to cropping, and an
 * upload shows a loading dialog. Each presenter result either refreshes the held profile and
 * redraws it, or shows a failure toast; for these results an arg1 of 0 means success. A successful
 * head picture, city or field change also calls ApplicationData.addPendingId(1). A successful
 * field or password change hides the edit fragment when it is visible.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;

import com.melravex.bicycle.entity.person.PersonalInformationEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.setting.UpdateInfoActivity;

import java.io.File;

/**
 * The older profile screen's events: 1 a picture was picked (it is cropped next), 2 the cropped
 * picture is being uploaded, and the results of PersonalInfoPresenter (100 the kept profile, 101
 * the fetched one, 102 a new head picture, 103 a new city, 104 other changes, 105 a new
 * password). A changed profile is shown, and the edit page closes once the server has the change.
 */
public class UpdateInfoHandler extends MessageHandler {
    private static final int PICKED = 1;
    private static final int UPLOADING = 2;
    private static final int KEPT = 100;
    private static final int FETCHED = 101;
    private static final int ICON = 102;
    private static final int CITY = 103;
    private static final int CHANGED = 104;
    private static final int PASSWORD = 105;

    /**
     * The first argument is unused; only screen is passed to the base handler.
     */
    public UpdateInfoHandler(Activity activity, UpdateInfoActivity screen) {
        super(screen);
    }

    @Override
    public void handleMessage(Message msg) {
        UpdateInfoActivity screen = (UpdateInfoActivity) getActivity();
        // With no screen, the message is dropped whatever its code.
        if (screen == null) {
            return;
        }
        switch (msg.what) {
            case PICKED:
                // The crop starts from the file at the screen's picture path, given as a file URI.
                UpdateInfoActivity.startCrop(screen, Uri.fromFile(new File(UpdateInfoActivity.getPicPath(screen))));
                break;
            case UPLOADING:
                screen.showLoading("正在上传头像…");
                break;
            case KEPT:
                show(screen, (PersonalInformationEntity) msg.obj);
                break;
            case FETCHED:
                // The profile loader is stopped on success and failure alike, before arg1 is read.
                if (UpdateInfoActivity.getProLoader(screen) != null) {
                    UpdateInfoActivity.getProLoader(screen).stop();
                }
                if (msg.arg1 == 0) {
                    show(screen, (PersonalInformationEntity) msg.obj);
                } else {
                    ToastUtil.show(screen, "个人信息获取失败");
                }
                break;
            case ICON:
                // Loading is dismissed before arg1 is checked, so the dialog also closes when the
                // upload failed.
                UpdateInfoActivity.dismissLoading(screen);
                if (msg.arg1 == 0) {
                    PersonalInformationEntity info = UpdateInfoActivity.getPersonalInfo(screen);
                    // With no profile held yet, the new icon URI is not kept, but the pending mark
                    // and the success toast still happen.
                    if (info != null) {
                        info.setIconUri((String) msg.obj);
                        UpdateInfoActivity.populateInfo(screen);
                    }
                    ApplicationData.instance.addPendingId(1);
                    ToastUtil.show(screen, "头像修改成功");
                } else {
                    ToastUtil.show(screen, "头像上传失败，请重试");
                }
                break;
            case CITY:
                // The city-changed flag is cleared whatever the outcome.
                UpdateInfoActivity.setCityChanged(screen, false);
                if (msg.arg1 == 0) {
                    UpdateInfoActivity.populateInfo(screen);
                    ApplicationData.instance.addPendingId(1);
                } else {
                    ToastUtil.show(screen, "城市修改失败，请重试");
                    // The profile is asked for again, passing FETCHED as the code for its reply.
                    screen.getPresenter().fetch(FETCHED);
                }
                break;
            case CHANGED:
            case PASSWORD:
                UpdateInfoActivity.dismissLoading(screen);
                if (msg.arg1 == 0) {
                    // PASSWORD shares this branch but carries no profile, so only CHANGED redraws
                    // the screen and marks the profile pending.
                    if (msg.what == CHANGED) {
                        show(screen, (PersonalInformationEntity) msg.obj);
                        ApplicationData.instance.addPendingId(1);
                    }
                    // The edit fragment is hidden only if it exists and is visible; both codes
                    // close it on success.
                    if (UpdateInfoActivity.getFragment(screen) != null && UpdateInfoActivity.getFragment(screen).isVisible()) {
                        UpdateInfoActivity.hideFragment(screen);
                    }
                    ToastUtil.show(screen, "修改成功");
                } else {
                    ToastUtil.show(screen, "修改失败，请重试");
                }
                break;
        }
    }

    /**
     * A null profile leaves the held one and the screen as they were.
     */
    private void show(UpdateInfoActivity screen, PersonalInformationEntity info) {
        if (info != null) {
            UpdateInfoActivity.setPersonalInfo(screen, info);
            UpdateInfoActivity.populateInfo(screen);
        }
    }
}
