/*
 * Declares a fragment that adds nothing to BaseFragment's own behavior.
 */
package com.melravex.bicycle.view.insurance;

import com.hd.hdframe.base.BaseFragment;

public class EmptyImgFragment extends BaseFragment {

}
