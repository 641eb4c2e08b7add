package com.melravex.bicycle.enums;

/**
 * The kinds of bike picture uploaded for a policy: the type code sent with each picture, the name
 * shown over it and how many pictures of the kind are asked for.
 */
public enum BikePictureType {

	/**
	 * The codes are explicit, so reordering the constants does not change what is sent. Each kind
	 * asks for one picture.
	 */
	GATE(0, "车主和门店图", 1),
	FRAME_SIDE(1, "车架侧面图", 1),
	OVERALL_SIDE(2, "整体侧面图", 1),
	FIVE_PASS_CODE(3, "整体五通码", 1);

	private final int mType;
	private final String mName;
	private final int mQuantity;

	BikePictureType(int mType, String mName, int mQuantity) {
		this.mType = mType;
		this.mName = mName;
		this.mQuantity = mQuantity;
	}

	public int getmType() {
		return mType;
	}

	public String getmName() {
		return mName;
	}

	public int getmQuantity() {
		return mQuantity;
	}
}
