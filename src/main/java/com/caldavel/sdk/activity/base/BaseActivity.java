/*
 * Fixes the order of view setup: after the layout is inflated, setContentView(int) calls findView,
 * then setListener, then initData, so the later steps can use the views found first.
 */
package com.caldavel.sdk.activity.base;

import android.app.Activity;

/**
 * 与 BaseDialog 相同：布局加载后依次调用 findView、setListener、initData
 */
public abstract class BaseActivity extends Activity {

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void initData();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findView();
		setListener();
		initData();
	}
}
