/*
 * Upload reply whose result list holds the returned image strings.
 */
package com.melravex.bicycle.entity.create;

import java.util.List;

/**
 * 图片上传结果
 */
public class ImgUploadBean {

	 public List<String> result;
}
