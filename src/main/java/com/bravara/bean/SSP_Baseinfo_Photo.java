/*
 * Carries one photo record as plain String fields with no logic. photoURL is the only value with a
 * getter, so it is the part readers of this object can use.
 */
package com.bravara.bean;

/**
 * 服务监督帖子图片
 */
public class SSP_Baseinfo_Photo {
	private String ID;
	private String infoID;
	private String photoType;
	private String photoURL;
	private String ptime;

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setInfoID(String infoID) {
		this.infoID = infoID;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
}
