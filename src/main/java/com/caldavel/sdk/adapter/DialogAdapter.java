/*
 * Shows one text row per DialogContent, labelled with its name. Tapping a row stores that
 * DialogContent under "head" in a Bundle and starts BubbleMenuActivity through QPApi.mContext, so
 * the activity receives the chosen entry.
 */
package com.caldavel.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.activity.BubbleMenuActivity;
import com.caldavel.sdk.utils.DialogContent;
import com.caldavel.sdk.utils.ResourceUtils;

import java.util.List;

public class DialogAdapter extends BaseAdapter{
	private List<DialogContent> head;
	private Context context;
	private Intent intent;
	private Bundle bundle;
	public DialogAdapter(Context context,List<DialogContent> head) {
		this.context = context;
		this.head = head;
		// One Intent and one Bundle are built once and reused for every click; each click
		// overwrites the "head" extra before starting the activity.
		intent = new Intent();
		intent.setClass(context, BubbleMenuActivity.class);
		bundle = new Bundle();
	}
	@Override
	public int getCount() {
		return head.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DialogContent.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view==null) {
			view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("qp_sdk_dialog_adapter"), null);
		}
		TextView butt = (TextView) view.findViewById(ResourceUtils.getId("qp_sdk_dialog_adapter_tv"));
		butt.setText(head.get(position).getName());
		butt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bundle.putSerializable("head", head.get(position));
				intent.putExtras(bundle);
				// The activity is started through QPApi.mContext rather than the adapter's own
				// context.
				QPApi.mContext.startActivity(intent);
			}
		});
		return view;
	}

}
