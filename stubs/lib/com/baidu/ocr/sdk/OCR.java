// Stand-in for Baidu OCR's OCR client (com.baidu.ocr), which no registry here serves: there is no recognition
// service here, so the card's picture is read by Debian's tesseract (chi_sim) on a worker thread, and the
// name after 姓名 and the 18-character ID number are answered on the main thread. As with the SDK, recognition
// needs the access token that initAccessToken gets first; with no token service here it is issued at once.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {

    private static OCR sInstance;
    private AccessToken accessToken;

    public static synchronized OCR getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OCR();
        }
        return sInstance;
    }

    /**
     * Ignores the context and calls back at once on the caller's thread, unlike the SDK, which
     * requests the token from the service.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        accessToken = new AccessToken();
        listener.onResult(accessToken);
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (accessToken == null) {
                        throw new OCRError("token未获取,请先调用initAccessToken");
                    }
                    final IDCardResult result = read(params.getImageFile());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (final OCRError e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** The name after 姓名 and the ID number (17 digits, then a digit or X) that tesseract reads on the picture. */
    private static IDCardResult read(File image) throws OCRError {
        if (image == null || !image.isFile()) {
            throw new OCRError("没有身份证照片,请重新扫描");
        }
        String text;
        try {
            Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim").redirectErrorStream(true).start();
            Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
            text = s.hasNext() ? s.next() : "";
        } catch (IOException e) {
            throw new OCRError("身份证识别需要 tesseract,请手动输入");
        }
        Matcher name = Pattern.compile("姓名\\s*(\\S+)").matcher(text);
        Matcher number = Pattern.compile("\\d{17}[\\dX]").matcher(text);
        boolean hasName = name.find();
        boolean hasNumber = number.find();
        if (!hasName && !hasNumber) {
            throw new OCRError("未识别出姓名和身份证号,请手动输入");
        }
        return new IDCardResult(hasName ? name.group(1) : "", hasNumber ? number.group() : "");
    }
}
