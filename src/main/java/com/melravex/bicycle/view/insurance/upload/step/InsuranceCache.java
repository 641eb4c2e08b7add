/*
 * Keeps one process-wide object holding the insurance flow's server data, so a later step can read
 * what an earlier step fetched. It holds a QR code, bike serial, detail, basic data, policy state,
 * a shop list with a selected position, bike pictures, an EvsStatus and the policy id. Callers
 * reach it through getInstance and read or write each field through a plain getter and setter;
 * only getInstance is synchronized. clear resets every field except qrCode, and UploadPicFragment
 * calls it when the loaded order has a different policy id or no order comes back.
 */
package com.melravex.bicycle.view.insurance.upload.step;

import com.melravex.bicycle.entity.bikeShop.FindBikeShopListBean;
import com.melravex.bicycle.entity.insurance.BikePicEntity;
import com.melravex.bicycle.entity.insurance.EvsStatus;
import com.melravex.bicycle.entity.insurance.InsBasicData;
import com.melravex.bicycle.entity.insurance.InsDetailEty;
import com.melravex.bicycle.entity.insurance.PolicyStateEntity;

import java.util.ArrayList;

/**
 * 单例缓存保险流程中的各类接口返回数据
 */
public class InsuranceCache {

    /**
     * Created on the first getInstance call and never set back to null, so the same object lives
     * as long as the process.
     */
    private static InsuranceCache instance;
    /**
     * Written by each StepNavigator built with an id and reset to 0 by clear, so after a clear any
     * nonzero order id compares unequal to it.
     */
    private int policyId;

    private String qrCode;
    private String bikeSn;
    private InsDetailEty detail;
    private InsBasicData basicData;
    private PolicyStateEntity policyState;
    private ArrayList<FindBikeShopListBean> shops;
    /**
     * Position in shops; clear drops shops and puts this back to 0 at the same time.
     */
    private int selectedIndex;
    private ArrayList<BikePicEntity> bikePics;
    private EvsStatus evsStatus;

    /**
     * Synchronized so two threads making the first call cannot each create an instance and end up
     * holding different caches.
     */
    public static synchronized InsuranceCache getInstance() {
        if (instance == null) {
            instance = new InsuranceCache();
        }
        return instance;
    }

    private InsuranceCache() {}

    // ---- qrCode ----

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    // ---- bikeSn ----

    public String getBikeSn() {
        return bikeSn;
    }

    public void setBikeSn(String bikeSn) {
        this.bikeSn = bikeSn;
    }

    // ---- detail (InsDetailEty) ----

    public InsDetailEty getDetail() {
        return detail;
    }

    public void setDetail(InsDetailEty detail) {
        this.detail = detail;
    }

    // ---- basicData ----

    public InsBasicData getBasicData() {
        return basicData;
    }

    public void setBasicData(InsBasicData basicData) {
        this.basicData = basicData;
    }

    // ---- policyState ----

    public PolicyStateEntity getPolicyState() {
        return policyState;
    }

    public void setPolicyState(PolicyStateEntity policyState) {
        this.policyState = policyState;
    }

    // ---- shops ----

    public ArrayList<FindBikeShopListBean> getShops() {
        return shops;
    }

    public void setShops(ArrayList<FindBikeShopListBean> shops) {
        this.shops = shops;
    }

    // ---- selectedIndex ----

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    // ---- bikePics ----

    public ArrayList<BikePicEntity> getBikePics() {
        return bikePics;
    }

    public void setBikePics(ArrayList<BikePicEntity> bikePics) {
        this.bikePics = bikePics;
    }

    // ---- evsStatus ----

    public EvsStatus getEvsStatus() {
        return evsStatus;
    }

    public void setEvsStatus(EvsStatus evsStatus) {
        this.evsStatus = evsStatus;
    }

    // ---- policyId ----

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    /**
     * 清空缓存（qrCode 除外）
     */
    public void clear() {
        try {
            policyId = 0;
            bikeSn = null;
            detail = null;
            basicData = null;
            policyState = null;
            shops = null;
            selectedIndex = 0;
            bikePics = null;
            evsStatus = null;
        } catch (Exception e) {
        }
    }
}
