/*
 * Holds one reply as plain String fields filled through setters, with no validation or conversion.
 * commentDes and officialreply are separate fields, so the two texts are stored and read
 * independently of each other.
 */
package com.bravara.bean;

/**
 * 服务监督跟帖（回复）
 */
public class SSP_Reply {
	private String CID;
	private String commentDes;
	/**
	 * Raw text as set; not parsed into a date.
	 */
	private String commentTime;
	private String officialreply;
	private String userName;
	private String userID;
	/**
	 * Kept as text, so any numeric use needs parsing by the reader.
	 */
	private String priase;

	public void setCID(String CID) {
		this.CID = CID;
	}

	public String getCommentDes() {
		return commentDes;
	}

	public void setCommentDes(String commentDes) {
		this.commentDes = commentDes;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getOfficialreply() {
		return officialreply;
	}

	public void setOfficialreply(String officialreply) {
		this.officialreply = officialreply;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPriase() {
		return priase;
	}

	public void setPriase(String priase) {
		this.priase = priase;
	}
}
