/*
 * Callback that receives a successful request's result as type T.
 */
package com.elrania.audit.net;

/**
 * 描述：网络请求接口
 */
public interface RequestCallBack<T> {
    void requestSuccess(T data);
}
