// Stand-in for the EaseUI kit's EaseConstant: the base the app's chat constants extend.
package com.hyphenate.easeui;

public class EaseConstant {
}
