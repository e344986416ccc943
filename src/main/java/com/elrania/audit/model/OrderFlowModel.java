/*
 * A mutable record for one step of a flow, where every field, flags included, is a string with a
 * plain getter and setter and no checks, so any field may be null or empty.
 */
package com.elrania.audit.model;

public class OrderFlowModel {

    private String checkCode;
    private String checkEnname;
    private String checkMemo;
    private String checkName;
    /**
     * Date and time are two separate strings; nothing here combines them or keeps them consistent.
     */
    private String date;
    /**
     * Despite the name this is a single String, not a collection; any list inside it has to be
     * parsed by the caller.
     */
    private String idCheckList;
    private String modelName;
    private String reMemo;
    private String time;
    /**
     * A string rather than a boolean, so callers must compare its text to tell the cases apart.
     */
    private String isMe;
    /**
     * No allowed values are defined here; any string is accepted.
     */
    private String dingStatus;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCheckEnname() {
        return checkEnname;
    }

    public void setCheckEnname(String checkEnname) {
        this.checkEnname = checkEnname;
    }

    public String getCheckMemo() {
        return checkMemo;
    }

    public void setCheckMemo(String checkMemo) {
        this.checkMemo = checkMemo;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIdCheckList() {
        return idCheckList;
    }

    public void setIdCheckList(String idCheckList) {
        this.idCheckList = idCheckList;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getReMemo() {
        return reMemo;
    }

    public void setReMemo(String reMemo) {
        this.reMemo = reMemo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsMe() {
        return isMe;
    }

    public void setIsMe(String isMe) {
        this.isMe = isMe;
    }

    public String getDingStatus() {
        return dingStatus;
    }

    public void setDingStatus(String dingStatus) {
        this.dingStatus = dingStatus;
    }
}
