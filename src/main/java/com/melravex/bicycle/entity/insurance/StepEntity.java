package com.melravex.bicycle.entity.insurance;

import java.io.Serializable;

/**
 * One step of the policy purchase flow: its state, label, icon and the page that
 * handles it.
 */
public class StepEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int state;	// 0 未开始, 1 进行中, 2 完成, 3 驳回
	private String text;
	private int raw_id;	// 图标资源
	/**
	 * A class name, not a Class, so the step stays serializable.
	 */
	private String className;	// 步骤页面

	public StepEntity(int state, String text, int raw_id, String className) {
		this.state = state;
		this.text = text;
		this.raw_id = raw_id;
		this.className = className;
	}

	public int getState() {
		return state;
	}

	/**
	 * The only field that changes after construction, e.g. to 3 when the step is rejected.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getText() {
		return text;
	}

	public int getRaw_id() {
		return raw_id;
	}

	public String getClassName() {
		return className;
	}
}
