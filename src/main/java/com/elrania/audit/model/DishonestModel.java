/*
 * Plain record of fourteen string fields with a getter and setter each; nothing is validated,
 * parsed or derived, and fields stay null until set.
 */
package com.elrania.audit.model;

/**
 * No equals or hashCode override, so two records with the same values are still different objects
 * to collections.
 */
public class DishonestModel {

    private String realname;
    private String sex;
    /**
     * Age is text, so numeric checks or comparisons must convert it first.
     */
    private String age;
    /**
     * Stored as given, with no format or length check.
     */
    private String idcard;
    private String court;
    private String province;
    private String baseonno;
    /**
     * Dates are plain strings with no enforced format, so sorting them compares text, not time.
     */
    private String filingdate;
    private String caseno;
    private String baseonorg;
    private String duty;
    private String performance;
    private String description;
    /**
     * Same as filingdate: a string with no date parsing.
     */
    private String pubdate;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        // Setters accept null, which the getters then return.
        this.realname = realname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBaseonno() {
        return baseonno;
    }

    public void setBaseonno(String baseonno) {
        this.baseonno = baseonno;
    }

    public String getFilingdate() {
        return filingdate;
    }

    public void setFilingdate(String filingdate) {
        this.filingdate = filingdate;
    }

    public String getCaseno() {
        return caseno;
    }

    public void setCaseno(String caseno) {
        this.caseno = caseno;
    }

    public String getBaseonorg() {
        return baseonorg;
    }

    public void setBaseonorg(String baseonorg) {
        this.baseonorg = baseonorg;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }
}
