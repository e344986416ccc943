// Stand-in for Baidu OCR's CameraNativeHelper (com.baidu.ocr), which no registry here serves.
package com.baidu.ocr.ui.camera;

public class CameraNativeHelper {

    public static void release() {
        // no native camera here: nothing to release
    }
}
