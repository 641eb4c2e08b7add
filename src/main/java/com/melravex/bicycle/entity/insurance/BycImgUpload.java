/*
 * Upload request that links a policy id and a sub-index to an image URL.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 投保图像上传
 */
public class BycImgUpload {

  public int policyId;
  public int index;//子索引
  public String imgUrl;
}
