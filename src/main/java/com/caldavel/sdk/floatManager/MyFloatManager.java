/*
 * Keeps at most one floating bubble, held in the static smallWindow. Create adds a bubble only
 * when none exists, and remove takes it away and clears the field, so repeated calls change
 * nothing. QPApi's watch loop calls one of them on every tick.
 */
package com.caldavel.sdk.floatManager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.caldavel.sdk.FloatView.FloatBubbleView;

/**
 * 悬浮球窗口的创建与移除
 */
public class MyFloatManager {
	public static FloatBubbleView smallWindow;

	public static void createFloatBubbleWindow(Context context) {
		if (smallWindow != null)
			return;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		smallWindow = new FloatBubbleView(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		// The bubble never takes focus, and touches outside it pass through to the windows behind,
		// so the game keeps its input.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = FloatBubbleView.viewWidth;
		params.height = FloatBubbleView.viewHeight;
		// 停靠在左边缘，屏幕高度的一半
		params.x = 0;
		// The bubble starts halfway down the screen; on a display 1920 pixels tall, y is 960.
		params.y = windowManager.getDefaultDisplay().getHeight() / 2;
		smallWindow.setParams(params);
		windowManager.addView(smallWindow, params);
	}

	public static void removeFloatBubbleWindow(Context context) {
		if (smallWindow == null)
			return;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The field is cleared only after removal, so a later create builds a fresh bubble.
		windowManager.removeView(smallWindow);
		smallWindow = null;
	}
}
