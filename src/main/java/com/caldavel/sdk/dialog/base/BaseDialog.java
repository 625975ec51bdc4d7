/*
 * Base for SDK dialogs that keeps at most one live instance per subclass, in a static map keyed by
 * class name, and runs the subclass hooks findView, setListener and initData, in that order,
 * whenever content is set. Every constructor registers the new dialog, dismisses the one it
 * replaces and stores itself in the static dailog field, so dailog always holds the most recently
 * built dialog of any subclass. Subclasses should set their content only after the fields their
 * hooks need are ready.
 */
package com.caldavel.sdk.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.caldavel.sdk.CallbackListener;
import com.caldavel.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Only one dialog of a given subclass is shown at a time. Each constructor dismisses the previous
 * dialog of the same class, whatever dialogs came between, and records itself in the shared static
 * field. Outside taps never close these dialogs.
 */
public abstract class BaseDialog extends Dialog{
	/**
	 * Resolved once when the class loads, from the style resource named "QPDialog", and used by
	 * every constructor that takes no theme argument.
	 */
	private static int theme = ResourceUtils.getStyleId("QPDialog");
	public static BaseDialog dailog;
	/** 每个子类当前的对话框 */
	private static Map<String, BaseDialog> dailogs = new HashMap<String, BaseDialog>();
	/**
	 * Shared by all dialogs. Constructors overwrite it only with a non-null listener, so passing
	 * null keeps whichever listener an earlier dialog set.
	 */
	public static CallbackListener listener;
	protected Activity activity;
	protected BaseDialog(Context context) {
		super(context, theme);
		closeOlder();

		dailog = this;
		this.setCanceledOnTouchOutside(false);

	}

	protected BaseDialog(Context context, int theme) {
		super(context, theme);
		closeOlder();

		dailog = this;
		this.setCanceledOnTouchOutside(false);
	}
	protected BaseDialog(Context context, CallbackListener listener) {
		super(context, theme);
		closeOlder();

		dailog = this;
		if (listener != null) {
			BaseDialog.listener = listener;
		}
		this.setCanceledOnTouchOutside(false);
	}

	protected BaseDialog(Activity activity, CallbackListener listener,
			int theme) {
		super(activity, theme);
		closeOlder();
		dailog = this;
		System.out.println("theme:" + theme);
		this.activity = activity;
		if (listener != null) {
			BaseDialog.listener = listener;
		}
		this.setCanceledOnTouchOutside(false);
	}

	protected BaseDialog(Activity activity, CallbackListener listener) {
		super(activity, theme);
		closeOlder();
		dailog = this;
		System.out.println("theme:" + theme);
		this.activity = activity;
		if (listener != null) {
			BaseDialog.listener = listener;
		}
		this.setCanceledOnTouchOutside(false);
	}

	// 关闭同一子类先前的对话框，并记下自己
	private void closeOlder() {
		// put returns the dialog it replaced. Because the new dialog is already in the map when
		// the old one is dismissed, the old dialog's dismiss leaves the new entry alone.
		BaseDialog old = dailogs.put(this.getClass().getName(), this);
		if (old != null)
			old.dismiss();
	}

	private void initView() {

	}

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void initData();

	/**
	 * The hooks run after the layout is inflated, so findView can look up child views; they run
	 * again on every call to either setContentView.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		findView();
		setListener();
		initData();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the dialog still registered removes its entry. For example, if A1 is replaced by
		// A2, then A1.dismiss() finds A2 under the key and removes nothing.
		if (dailogs.get(this.getClass().getName()) == this)
			dailogs.remove(this.getClass().getName());

	}
	@Override
	public void setContentView(View view,
			android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();
		findView();
		setListener();
		initData();
	}



}
