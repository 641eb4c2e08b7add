/*
 * Builds and updates the step list behind the insurance flow's step bar, and picks the fragment
 * class name the caller should open next. Each StepEntity carries a state, a title, an icon and a
 * target fragment class name. buildStepsForOrder appends the five purchase-flow steps and sets
 * their states from an order's review statuses, while buildDefaultSteps appends four finished
 * steps for viewing an existing policy. updateStepStates rewrites states in place on a list laid
 * out by buildStepsForOrder, using a newer PolicyStateEntity. The builders only append to the
 * caller's list, so it must start empty for the step indices to line up, and both the order
 * builder and the updater map the holder review through setStepStateFromReview.
 */
package com.melravex.bicycle.view.insurance.upload.step;

import android.content.Context;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.EvsStatus;
import com.melravex.bicycle.entity.insurance.OrderListEntity;
import com.melravex.bicycle.entity.insurance.PolicyStateEntity;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.view.insurance.detail.BikePicFragment;
import com.melravex.bicycle.view.insurance.detail.PolicyFragment;
import com.melravex.bicycle.view.insurance3.InsBasicDataFragment;
import com.melravex.bicycle.view.insurance3.InsuranceNoticeFragment;
import com.melravex.bicycle.view.insurance3.PriceAssessmentFragment;
import com.melravex.bicycle.view.insurance3.PurchaseFragment;
import com.melravex.bicycle.view.insurance3.UploadPicFragment;

import java.util.ArrayList;

public class StepBuilder {

    /**
     * 根据订单数据构建步骤列表，并设置各步骤状态。
     * 此方法填充步骤状态（由 order 数据决定），但不创建 StepNavigator。
     * @param context 用于获取字符串资源
     * @param steps 步骤列表（调用方负责创建空列表）
     * @param order 订单数据
     * @return 推荐的导航目标 className
     */
    public static String buildStepsForOrder(Context context, ArrayList<StepEntity> steps,
                                            OrderListEntity order) {
        // 步骤对象始终创建（描述和图标不变），状态由 order 数据决定
        String navigateTo = InsuranceNoticeFragment.class.getName();
        // The list always gets these five entries in this order, notice at index 0 through
        // purchase at index 4, whatever the order data is; updateStepStates relies on these
        // positions.
        StepEntity step0 = new StepEntity(1, context.getResources().getString(R.string.insurance_notice2),
                R.drawable.ins_notice_btn, InsuranceNoticeFragment.class.getName());
        steps.add(step0);
        StepEntity step1 = new StepEntity(0, context.getResources().getString(R.string.basic_data),
                R.drawable.ins_basic_data_btn, InsBasicDataFragment.class.getName());
        steps.add(step1);
        StepEntity step2 = new StepEntity(0, context.getResources().getString(R.string.upload_photo),
                R.drawable.ins_upload_photo_btn, UploadPicFragment.class.getName());
        steps.add(step2);
        StepEntity step3 = new StepEntity(0, context.getResources().getString(R.string.price_assessment),
                R.drawable.ins_price_assessment_btn, PriceAssessmentFragment.class.getName());
        steps.add(step3);
        StepEntity step5 = new StepEntity(0, context.getResources().getString(R.string.purchase),
                R.drawable.ins_purchase_btn, PurchaseFragment.class.getName());
        steps.add(step5);

        // With no order, only the notice step is opened (state 1) and the rest stay 0, so the
        // caller is sent to the notice.
        if(order == null){
            return navigateTo;
        }

        step0.setState(2);
        setStepStateFromReview(step1, order.getHolderInfoReviewStatus());
        navigateTo = InsBasicDataFragment.class.getName();

        // The image review status is shifted by one (0 becomes 1, 1 becomes 2, 2 becomes 3),
        // unlike the holder mapping in setStepStateFromReview.
        step2.setState(order.getBicycleImgReviewStatus()+1);
        if(order.getHolderInfoReviewStatus() != 2){
            navigateTo = UploadPicFragment.class.getName();
        }
        // A rejected image ends the walk here, leaving the price and purchase steps at 0.
        if(order.getBicycleImgReviewStatus() == 2){
            return navigateTo;
        }
        if(order.getBicycleImgReviewStatus() > 0){
            step3.setState(order.getFinalEvaStatus()+1);
            if(order.getHolderInfoReviewStatus() != 2 && order.getBicycleImgReviewStatus() != 2){
                navigateTo = PriceAssessmentFragment.class.getName();
            }
            // A final evaluation of 1 sends the caller to purchase even when the holder data was
            // rejected. Example: holder 2, image 1, evaluation 1 gives states 2, 3, 2, 2 and then
            // 1 or 2 for purchase, and returns PurchaseFragment; with evaluation 0 it returns
            // InsBasicDataFragment.
            if(order.getFinalEvaStatus() == 1){
                step5.setState(order.getFinanced() == 1 ? 2 : 1);
                navigateTo = PurchaseFragment.class.getName();
            }
        }
        return navigateTo;
    }

    /**
     * 构建默认步骤，仅添加到列表，不创建 navigator。
     * @param context 用于获取字符串资源
     * @param steps 步骤列表（调用方负责创建空列表）
     * @return 推荐的导航目标 className (PolicyFragment)
     */
    public static String buildDefaultSteps(Context context, ArrayList<StepEntity> steps) {
        // Every step is added already at state 2, and the photo step opens BikePicFragment instead
        // of UploadPicFragment; the list has four entries, so it does not match the layout
        // updateStepStates indexes.
        steps.add(new StepEntity(2, context.getResources().getString(R.string.basic_data), R.drawable.ins_basic_data_btn, InsBasicDataFragment.class.getName()));
        steps.add(new StepEntity(2, context.getResources().getString(R.string.bike_photo), R.drawable.ins_upload_photo_btn, BikePicFragment.class.getName()));
        steps.add(new StepEntity(2, context.getResources().getString(R.string.ins_cost), R.drawable.ins_price_assessment_btn, PriceAssessmentFragment.class.getName()));
        steps.add(new StepEntity(2, context.getResources().getString(R.string.policy), R.drawable.ins_policy_btn, PolicyFragment.class.getName()));
        return PolicyFragment.class.getName();
    }

    /**
     * 根据保单状态更新已有步骤的状态，并返回推荐的导航目标。
     * @param steps 已有的步骤列表
     * @param policyState 最新的保单状态数据
     * @return 推荐的导航目标 className，无需跳转则返回 null
     */
    public static String updateStepStates(ArrayList<StepEntity> steps, PolicyStateEntity policyState) {
        String navigateTo = null;
        // Assumes the five-entry layout from buildStepsForOrder: indices 1 to 4 are the
        // basic-data, photo, price and purchase steps, and index 0 is left alone.
        setStepStateFromReview(steps.get(1), policyState.getHolderInfoReviewStatus());

        steps.get(2).setState(policyState.getBicycleImgReviewStatus() + 1);
        if (policyState.getBicycleImgReviewStatus() == 1) {
            int priceState = policyState.getFinalEvaStatus() + 1;
            steps.get(3).setState(priceState);
            // priceState 2 means a final evaluation of 1; purchase is suggested only when the
            // holder data is approved (1) and nothing is financed yet.
            if (priceState == 2) {
                steps.get(4).setState(policyState.getFinanced() + 1);
                if (policyState.getHolderInfoReviewStatus() == 1 && policyState.getFinanced() == 0) {
                    navigateTo = PurchaseFragment.class.getName();
                }
            }
        }

        // Rejections override any purchase target, with the holder rejection checked first; both
        // drop the cached EvsStatus, and an image rejection also puts the price step back to 0.
        // Example: holder 1, image 2 sets step 1 to 2, step 2 to 3 and step 3 to 0, and returns
        // UploadPicFragment.
        if (policyState.getHolderInfoReviewStatus() == 2) {
            navigateTo = InsBasicDataFragment.class.getName();
            InsuranceCache.getInstance().setEvsStatus((EvsStatus) null);
        } else if (policyState.getBicycleImgReviewStatus() == 2) {
            navigateTo = UploadPicFragment.class.getName();
            InsuranceCache.getInstance().setEvsStatus((EvsStatus) null);
            steps.get(3).setState(0);
        }
        return navigateTo;
    }

    /**
     * Maps a holder review status to a step state: 0 to 4, 1 to 2, 2 to 3; any other value leaves
     * the state unchanged.
     */
    private static void setStepStateFromReview(StepEntity step, int reviewStatus) {
        switch (reviewStatus) {
            case 0: step.setState(4); break;
            case 1: step.setState(2); break;
            case 2: step.setState(3); break;
        }
    }
}
