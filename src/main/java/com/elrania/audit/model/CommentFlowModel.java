/*
 * Plain data holder of string fields plus a list of image strings, each with a getter and setter
 * that store and return values unchanged.
 */
package com.elrania.audit.model;

import java.util.ArrayList;

public class CommentFlowModel {

    private String createDate;
    private String checkName;
    private String checkCode;
    private String checkMemo;
    private String shishizhuangtai;
    /**
     * isComment is a String, not a boolean, and nothing here parses it.
     */
    private String isComment;
    private String name2;
    /**
     * Starts empty, so getCheckImgArrs is non-null until a setter call stores null.
     */
    private ArrayList<String> checkImgArrs = new ArrayList<>();

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCheckMemo() {
        return checkMemo;
    }

    public void setCheckMemo(String checkMemo) {
        this.checkMemo = checkMemo;
    }

    public String getShishizhuangtai() {
        return shishizhuangtai;
    }

    public void setShishizhuangtai(String shishizhuangtai) {
        this.shishizhuangtai = shishizhuangtai;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public ArrayList<String> getCheckImgArrs() {
        // Returns the held list itself, so changes made by the caller show in this model.
        return checkImgArrs;
    }

    public void setCheckImgArrs(ArrayList<String> checkImgArrs) {
        // Keeps the passed list, not a copy, so later changes to it show here too.
        this.checkImgArrs = checkImgArrs;
    }
}
