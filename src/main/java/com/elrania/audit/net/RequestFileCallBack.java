/*
 * Callback that receives a successful request's result as a String.
 */
package com.elrania.audit.net;

/**
 * 描述：网络请求接口
 */
public interface RequestFileCallBack {
    void requestSuccess(String result);
}
