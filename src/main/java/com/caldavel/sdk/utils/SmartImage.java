/*
 * Declares getBitmap, through which implementations supply a Bitmap for a Context.
 */
package com.caldavel.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

/***
 * 接口类 用来获取网络图片的封装
 */
public interface SmartImage {
	public Bitmap getBitmap(Context context);

}
