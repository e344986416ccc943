/*
 * Carries one loan application record as a serializable bean. Every field, amounts and dates
 * included, is held as a String with no parsing or validation. Callers fill it through setters and
 * read it back through getters. Only the interview name is normalised, so its getter never returns
 * null.
 */
package com.elrania.audit.model;

import java.io.Serializable;

/**
 * 
* 
* 我申请的贷款实体类
* 
 */
public class MyApplyModel implements Serializable{
	private String id;
	/**
	 * Dates here and below are kept as text in whatever format the caller supplied, so nothing in
	 * this class sorts, compares or parses them.
	 */
	private String createDate;
	/**
	 * The amount is stored as text exactly as given, so any arithmetic needs the caller to parse
	 * it first, and a missing amount stays null.
	 */
	private String loansMoney;
	private String nameUser;
	private String nameOffice;
	/**
	 * Kept separate from status, so setting one never changes the other.
	 */
	private String circulationStates;
	private String loansType;
	private String consumeType;
	private String name;// 姓名
	private String month;
	private String idNo;// 身份证号码
	private String mobile;
	private String htmlPath;// 贷款合约
	private String orderNo;
	private String idCheckList;
	private String submitDate;
	private String status;
	private String hasContract; // 是否有合同
	private String interviewName;
	private String checksucDate;
	private String isMianqian;//面签视频状态
	
	/**
	 * Maps a null or never-set interview name to the empty string, so callers can concatenate or
	 * compare it without checking for null first.
	 */
	public String getInterviewName() {
		return interviewName==null?"":interviewName;
	}

	public void setInterviewName(String interviewName) {
		// Null is stored as the empty string, so the getter's own check only matters when this
		// setter was never called.
		this.interviewName =interviewName==null?"":interviewName;
	}

	/**
	 * Unlike the interview name, this and every accessor after it passes null through unchanged in
	 * both directions.
	 */
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoansMoney() {
		return loansMoney;
	}

	public void setLoansMoney(String loansMoney) {
		this.loansMoney = loansMoney;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCirculationStates() {
		return circulationStates;
	}

	public void setCirculationStates(String circulationStates) {
		this.circulationStates = circulationStates;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLoansType() {
		return loansType;
	}

	public void setLoansType(String loansType) {
		this.loansType = loansType;
	}

	public String getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	public String getNameOffice() {
		return nameOffice;
	}

	public void setNameOffice(String nameOffice) {
		this.nameOffice = nameOffice;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public String getIdCheckList() {
		return idCheckList;
	}

	public void setIdCheckList(String idCheckList) {
		this.idCheckList = idCheckList;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getHasContract() {
		return hasContract;
	}

	public void setHasContract(String hasContract) {
		this.hasContract = hasContract;
	}

	public String getChecksucDate() {
		return checksucDate;
	}

	public void setChecksucDate(String checksucDate) {
		this.checksucDate = checksucDate;
	}

	public String getIsMianqian() {
		return isMianqian;
	}

	public void setIsMianqian(String isMianqian) {
		this.isMianqian = isMianqian;
	}


}
