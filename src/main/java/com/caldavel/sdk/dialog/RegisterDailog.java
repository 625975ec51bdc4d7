/*
 * Shows the registration form, prefilled with the user name it was given. The back button and a
 * successful registration both close it and open NewLoginDailog, the latter with the new name and
 * password so login can follow. Empty fields are rejected with a toast before any request is sent.
 * The server answers with JSON in which code 200 means success and msg is shown otherwise.
 */
package com.caldavel.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caldavel.sdk.CallbackListener;
import com.caldavel.sdk.api.LoginApi;
import com.caldavel.sdk.dialog.base.BaseDialog;
import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.utils.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册：成功后用新账号登录
 */
public class RegisterDailog extends BaseDialog implements View.OnClickListener {
	private EditText qp_register_username;
	private EditText qp_register_password;
	private String user_name;

	public RegisterDailog(Activity activity, CallbackListener listener, String userName) {
		super(activity, listener);
		this.user_name = userName;
		setContentView(ResourceUtils.getLayoutId("qp_layout_register"));
	}

	@Override
	protected void findView() {
		qp_register_username = (EditText) findViewById(ResourceUtils.getId("qp_register_username"));
		qp_register_password = (EditText) findViewById(ResourceUtils.getId("qp_register_password"));
	}

	@Override
	protected void setListener() {
		findViewById(ResourceUtils.getId("qp_register_button")).setOnClickListener(this);
		findViewById(ResourceUtils.getId("qp_register_back")).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		qp_register_username.setText(user_name);
	}

	@Override
	public void onClick(View v) {
		// Any click other than back is treated as the register button, the only other view given
		// this listener.
		if (v.getId() == ResourceUtils.getId("qp_register_back")) {
			//返回登录
			dismiss();
			new NewLoginDailog(activity).show();
			return;
		}
		final String name = qp_register_username.getText().toString();
		final String pass = qp_register_password.getText().toString();
		// Only exactly empty text is rejected, so a name made only of spaces is sent to the
		// server.
		if ("".equals(name)) {
			Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(pass)) {
			Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		new LoginApi().qpRegister(activity, name, pass, new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(int statusCode, Header[] headers, String responseBody) {
				super.handleSuccessMessage(statusCode, headers, responseBody);
				try {
					// A body that isn't JSON, or lacks code or msg, lands in the catch block and
					// is only printed, leaving the dialog open with no message.
					JSONObject jo = new JSONObject(responseBody);
					if (jo.getInt("code") == 200) {
						//注册成功，用新账号登录
						dismiss();
						new NewLoginDailog(activity, name, pass).show();
					} else {
						Toast.makeText(activity, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void handleFailureMessage(Throwable e, String responseBody) {
				super.handleFailureMessage(e, responseBody);
				// Every failure shows the same no-network toast, including an HTTP error status
				// from a reachable server.
				Toast.makeText(activity, "未发现网络，请链接网络!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
