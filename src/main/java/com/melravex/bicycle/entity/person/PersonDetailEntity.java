/*
 * Serializable pairing of one person's profile (info) with a list of FriendRecordEntity entries;
 * both are null until set.
 */
package com.melravex.bicycle.entity.person;

import com.melravex.bicycle.entity.record.FriendRecordEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private PersonalDataEntity info;
	private ArrayList<FriendRecordEntity> record;
	
	public PersonalDataEntity getInfo() {
		return info;
	}
	public void setInfo(PersonalDataEntity info) {
		this.info = info;
	}
	public ArrayList<FriendRecordEntity> getRecord() {
		return record;
	}
	public void setRecord(ArrayList<FriendRecordEntity> record) {
		this.record = record;
	}
	/**
	 * Prints null for a part that was never set, and the list prints through ArrayList.toString,
	 * which calls each element's own toString.
	 */
	@Override
	public String toString() {
		return "PersonDetailEntity [info=" + info + ", record=" + record + "]";
	}
	
}
