/*
 * An empty BaseFragment subclass with no members or overrides of its own.
 */
package com.melravex.bicycle.view.common;

import com.hd.hdframe.base.BaseFragment;

public class CommonFragment extends BaseFragment {
}
