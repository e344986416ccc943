/*
 * A mutable record of one entry's identity and order fields plus two parallel video slots, each
 * with its own status, path and list of strings. Every getter returns the stored reference and
 * every setter overwrites it unchecked, so null is accepted everywhere.
 */
package com.elrania.audit.model;

import java.util.List;

public class InterViewModel {

    private String id;
    private String name;
    private String idNo;
    private String orderNo;
    private String mianqianStatus;
    /**
     * Kept as plain text; nothing here parses it or checks its format.
     */
    private String createDate;
    private String mqVideoStatus1;
    private String mqVideoStatus2;
    /**
     * A slot's path and its list are set independently; nothing here derives one from the other or
     * keeps them in step.
     */
    private String video1Path;
    private String video2Path;
    private List<String> video1List;
    private List<String> video2List;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMianqianStatus() {
        return mianqianStatus;
    }

    public void setMianqianStatus(String mianqianStatus) {
        this.mianqianStatus = mianqianStatus;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getMqVideoStatus1() {
        return mqVideoStatus1;
    }

    public void setMqVideoStatus1(String mqVideoStatus1) {
        this.mqVideoStatus1 = mqVideoStatus1;
    }

    public String getMqVideoStatus2() {
        return mqVideoStatus2;
    }

    public void setMqVideoStatus2(String mqVideoStatus2) {
        this.mqVideoStatus2 = mqVideoStatus2;
    }

    public String getVideo1Path() {
        return video1Path;
    }

    public void setVideo1Path(String video1Path) {
        this.video1Path = video1Path;
    }

    public String getVideo2Path() {
        return video2Path;
    }

    public void setVideo2Path(String video2Path) {
        this.video2Path = video2Path;
    }

    public List<String> getVideo1List() {
        return video1List;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getVideo1List.
     */
    public void setVideo1List(List<String> video1List) {
        this.video1List = video1List;
    }

    public List<String> getVideo2List() {
        return video2List;
    }

    /**
     * Same sharing as setVideo1List: the list passed in is kept, not copied.
     */
    public void setVideo2List(List<String> video2List) {
        this.video2List = video2List;
    }
}
