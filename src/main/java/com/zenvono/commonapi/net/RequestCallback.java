/*
 * ApiRequest.post calls beginOnNetWork first, then exactly one of the other two.
 */
package com.zenvono.commonapi.net;

/**
 * 网络请求回调: beginOnNetWork 在请求发出前调用, 其余两个在主线程回调
 */
public interface RequestCallback<T> {

    void beginOnNetWork();

    void succeedOnResult(T result);

    void failedOnError(int errorCode, String errorMsg);
}
