package com.melravex.bicycle.view.base2;

/**
 * @description 基类
 */
public class BaseFragment extends com.hd.hdframe.base.BaseFragment {

}
