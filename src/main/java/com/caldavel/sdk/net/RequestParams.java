package com.caldavel.sdk.net;

/**
 * 请求参数，即 loopj 的 RequestParams
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
