/*
 * Reply whose result is a list of image address strings.
 */
package com.melravex.bicycle.entity.insurance;

import java.util.List;

/**
 * 图片地址列表
 */
public class ImgLoadList {
    public List<String> result;

}
