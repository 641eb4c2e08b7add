/*
 * Record of one image that did not pass review: id, status, path, reason, list position and image
 * index. The six-argument constructor sets all of them at once; otherwise they are set field by
 * field.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 未审核成功的图片类型
 */
public class ImgType {
	
	public int imgId;//图片id
	public int status;
	public String path;
	public String reason;
	public int position;
	public int imgIndex;
	public ImgType() {
		
	}
	
	public ImgType(int imgId, int status, String path, String reason,
			int position, int imgIndex) {
		super();
		this.imgId = imgId;
		this.status = status;
		this.path = path;
		this.reason = reason;
		this.position = position;
		this.imgIndex = imgIndex;
	}
	
	
}
