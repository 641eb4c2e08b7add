package com.melravex.bicycle.view.base2;

import com.hd.hdframe.base.FrameFragment;

/**
 * @description 基类
 */
public class BaseFragment extends FrameFragment {

}
