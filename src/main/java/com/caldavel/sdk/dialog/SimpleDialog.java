/*
 * A message box whose text and buttons are set after construction. The layout is loaded in the
 * constructor so the setters already have their views. The negative button is made visible only by
 * setNegativeButton, so a box that never calls it shows the positive button alone. No button
 * closes the box by itself, so each listener must call dismiss if the box should close.
 */
package com.caldavel.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldavel.sdk.CallbackListener;
import com.caldavel.sdk.dialog.base.BaseDialog;
import com.caldavel.sdk.utils.ResourceUtils;

/**
 * 提示框：一段消息和一到两个按钮，取消按钮设置后才显示
 */
public class SimpleDialog extends BaseDialog {
	private TextView qp_simple_dialog_message;
	private Button qp_simple_dialog_positive;
	private Button qp_simple_dialog_negative;

	public SimpleDialog(Context context, CallbackListener listener) {
		super(context, listener);
		setContentView(ResourceUtils.getLayoutId("qp_layout_simple_dialog"));
	}

	public void setMessage(String message) {
		qp_simple_dialog_message.setText(message);
	}

	/**
	 * textId is a string resource id, so setText(int) looks the text up in the resources rather
	 * than showing the number.
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		qp_simple_dialog_positive.setText(textId);
		qp_simple_dialog_positive.setOnClickListener(listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		qp_simple_dialog_negative.setText(textId);
		qp_simple_dialog_negative.setOnClickListener(listener);
		qp_simple_dialog_negative.setVisibility(View.VISIBLE);
	}

	@Override
	protected void findView() {
		qp_simple_dialog_message = (TextView) findViewById(ResourceUtils.getId("qp_simple_dialog_message"));
		qp_simple_dialog_positive = (Button) findViewById(ResourceUtils.getId("qp_simple_dialog_positive"));
		qp_simple_dialog_negative = (Button) findViewById(ResourceUtils.getId("qp_simple_dialog_negative"));
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}
}
