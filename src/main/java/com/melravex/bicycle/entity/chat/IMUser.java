package com.melravex.bicycle.entity.chat;

/**
 * A chat user's profile, cached in the im_user table (field names are its columns).
 */
public class IMUser {

	/**
	 * Field names are the im_user columns: renaming a field renames its column.
	 */
	private int userId;
	private String nickname;
	private String headPhoto;	// TFS path
	/**
	 * Set only; this class has no getter for it.
	 */
	private String cityCode;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
