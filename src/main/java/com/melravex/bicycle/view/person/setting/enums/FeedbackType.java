/*
 * Lists the feedback categories, each pairing a numeric id with the string resource for its label;
 * OTHER_PROBLEM carries id 0 while the other constants run from 1 to 5.
 */
package com.melravex.bicycle.view.person.setting.enums;

import com.melravex.bicycle.R;

public enum FeedbackType {

    REQUIREMENT_OPTIMIZING(1, R.string.requirement_optimizing),

    UI_OPTIMIZING(2, R.string.ui_optimizing),

    PERFORMANCE_PROBLEM(3, R.string.performance_problem),

    SYSTEM_PROBLEM(4, R.string.system_problem),

    SAFETY_PROBLM(5, R.string.safety_problm),

    OTHER_PROBLEM(0, R.string.other_problem);

    /**
     * Both fields have setters, so a constant's id or label can be changed at runtime, and the
     * change is seen everywhere that constant is used.
     */
    private int mId;

    private int mStringResourse;

    private FeedbackType(int id, int stringResourse) {
        mId = id;
        mStringResourse = stringResourse;
    }

    public int getmId() {
        return mId;
    }
    public void setmId(int mId) {
        this.mId = mId;
    }
    public int getmStringResourse() {
        return mStringResourse;
    }
    public void setmStringResourse(int mStringResourse) {
        this.mStringResourse = mStringResourse;
    }

}
