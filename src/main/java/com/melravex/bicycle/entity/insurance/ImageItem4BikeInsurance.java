/*
 * Describes one bicycle photo slot for insurance. It holds its BikePictureType, description text,
 * a drawable resource id, a local image path, the mTfsUrl string and a sub-index. Every field is
 * private with m-prefixed accessors, and toString prints them all.
 */
package com.melravex.bicycle.entity.insurance;

import com.melravex.bicycle.enums.BikePictureType;

public class ImageItem4BikeInsurance {

    private BikePictureType mBikePictureType;
    private String mDescribtion;
    /**
     * An int resource id that stays 0 until the setter runs.
     */
    private int mDrawbleResourseId;
    /**
     * The local path and mTfsUrl are separate fields, and nothing in this class keeps one in step
     * with the other.
     */
    private String mLocalImagePath;
    private String mTfsUrl;
    private int mSubIndex;

    public BikePictureType getmBikePictureType() {
        return mBikePictureType;
    }

    public void setmBikePictureType(BikePictureType mBikePictureType) {
        this.mBikePictureType = mBikePictureType;
    }

    public String getmDescribtion() {
        return mDescribtion;
    }

    public void setmDescribtion(String mDescribtion) {
        this.mDescribtion = mDescribtion;
    }

    public int getmDrawbleResourseId() {
        return mDrawbleResourseId;
    }

    public void setmDrawbleResourseId(int mDrawbleResourseId) {
        this.mDrawbleResourseId = mDrawbleResourseId;
    }

    public String getmLocalImagePath() {
        return mLocalImagePath;
    }

    public void setmLocalImagePath(String mLocalImagePath) {
        this.mLocalImagePath = mLocalImagePath;
    }

    public String getmTfsUrl() {
        return mTfsUrl;
    }

    public void setmTfsUrl(String mTfsUrl) {
        this.mTfsUrl = mTfsUrl;
    }

    public int getmSubIndex() {
        return mSubIndex;
    }

    public void setmSubIndex(int mSubIndex) {
        this.mSubIndex = mSubIndex;
    }

    @Override
    public String toString() {
        return "ImageItem4BikeInsurance [mBikePictureType=" + mBikePictureType + ", mDescribtion=" + mDescribtion + ", mDrawbleResourseId=" + mDrawbleResourseId + ", mLocalImagePath=" + mLocalImagePath + ", mTfsUrl="
                + mTfsUrl + ", mSubIndex=" + mSubIndex + "]";
    }

}
