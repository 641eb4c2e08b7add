package com.melravex.bicycle.entity.insurance;

import java.io.Serializable;
import java.util.List;

/**
 * @category 获取单车照片的请求
 *         <p>
 *         bicycleInfo 单车信息
 *         <p>
 *         imgs: img 照片信息
 */
public class ReviewGetBycImg implements Serializable {
    /**
     * Both fields are public with no accessors, so callers and serializers read and write them
     * directly; either may be null when not supplied.
     */
    public BicycleInfo bicycleInfo;
    public List<Imgs> imgs;
}
