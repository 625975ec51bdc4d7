/*
 * Lists the saved accounts returned by Account.getUsers, one row per user name with a delete
 * button. Pressing delete removes that user from storage and calls the overridden
 * notifyDataSetChanged. That method reloads the list from Account before redrawing, so the rows
 * follow the stored data.
 */
package com.caldavel.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.caldavel.sdk.model.SimpleUser;
import com.caldavel.sdk.share.Account;
import com.caldavel.sdk.utils.ResourceUtils;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private Context context;
	private List<SimpleUser> accounts;
	private LayoutInflater inflater;

	public AccountAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		accounts = Account.getUsers(context);
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public SimpleUser getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row.
		View result = inflater.inflate(ResourceUtils.getLayoutId("qp_account_item"), null);
		TextView name = (TextView) result.findViewById(ResourceUtils.getId("qp_account_username_textView"));
		Button delet = (Button) result.findViewById(ResourceUtils.getId("qp_account_delet_button"));
		name.setText(accounts.get(position).getUserName());
		delet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is read when the button is clicked, and the reload in
				// notifyDataSetChanged then drops the deleted entry.
				Account.deletUser(context, accounts.get(position).getUserName());
				notifyDataSetChanged();
			}
		});
		return result;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is refilled in place rather than replaced, so accounts keeps the same instance.
		accounts.clear();
		accounts.addAll(Account.getUsers(context));
		super.notifyDataSetChanged();
	}
}
