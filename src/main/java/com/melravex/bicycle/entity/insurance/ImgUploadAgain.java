/*
 * Re-upload request naming the policy id, the image id and the new image URL.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 重新上传图片的请求参数
 */
public class ImgUploadAgain {
	public int policyId;
	public int imgId;
	public String imgUrl;
	
}
