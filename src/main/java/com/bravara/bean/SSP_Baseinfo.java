/*
 * Holds one post's details as plain String fields with getters and setters, and does no validation
 * or conversion. Every value, including counts such as readCount, gCount and priase, the time
 * btime and the flag isCheck, stays as the text it was set with. Any parsing, arithmetic or date
 * handling is left to whoever reads the object.
 */
package com.bravara.bean;

/**
 * 服务监督帖子详情
 */
public class SSP_Baseinfo {
	private String name;
	private String title;
	private String bcontent;
	private String buserID;
	private String buserName;
	/**
	 * Raw text as set; no date parsing happens here, so any ordering by it is string ordering
	 * unless the reader converts it.
	 */
	private String btime;
	/**
	 * A count kept as text; nothing checks that it holds digits before a reader parses it.
	 */
	private String readCount;
	private String gCount;
	private String priase;
	private String PID;
	private String SID;
	private String acceptDeptName;
	private String project_Name;
	private String typeName;
	/**
	 * Stored as a String rather than a boolean, so whatever marker value was set is kept
	 * unchanged.
	 */
	private String isCheck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBcontent() {
		return bcontent;
	}

	public void setBcontent(String bcontent) {
		this.bcontent = bcontent;
	}

	public String getBuserID() {
		return buserID;
	}

	public void setBuserID(String buserID) {
		this.buserID = buserID;
	}

	public String getBuserName() {
		return buserName;
	}

	public void setBuserName(String buserName) {
		this.buserName = buserName;
	}

	public String getBtime() {
		return btime;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getGCount() {
		return gCount;
	}

	public void setGCount(String gCount) {
		this.gCount = gCount;
	}

	public String getPriase() {
		return priase;
	}

	public void setPriase(String priase) {
		this.priase = priase;
	}

	public void setPID(String PID) {
		this.PID = PID;
	}

	public void setSID(String SID) {
		this.SID = SID;
	}

	public void setAcceptDeptName(String acceptDeptName) {
		this.acceptDeptName = acceptDeptName;
	}

	public void setProject_Name(String project_Name) {
		this.project_Name = project_Name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
}
