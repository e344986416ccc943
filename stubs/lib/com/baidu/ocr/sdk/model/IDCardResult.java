// Stand-in for Baidu OCR's IDCardResult (com.baidu.ocr), which no registry here serves: the name and ID number read.
package com.baidu.ocr.sdk.model;

public class IDCardResult {

    private String name;
    private String idNumber;

    public IDCardResult(String name, String idNumber) {
        this.name = name;
        this.idNumber = idNumber;
    }

    /**
     * Gives a String here, unlike Baidu's, which gives a Word.
     */
    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
