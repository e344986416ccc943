// Stand-in for Baidu OCR's AccessToken (com.baidu.ocr), which no registry here serves: the token recognition needs.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
