/*
 * Login dialog that lists accounts saved through SaveUser and logs in with either a saved token or
 * a typed name and password. init picks the start: given credentials or a saved token go to
 * login(), which shows a logging-in panel and posts a delayed Handler message that runs submit();
 * otherwise the form is shown. submit() checks a token through getInfo and InfoApi, or posts name
 * and password through LoginApi, and on success hands a Bundle to the static callback listener and
 * dismisses. The token, user_name and pass fields carry the chosen credentials between steps, and
 * the text watchers reset them on any edit.
 */
package com.caldavel.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldavel.sdk.CallbackListener;
import com.caldavel.sdk.QPError;
import com.caldavel.sdk.api.InfoApi;
import com.caldavel.sdk.api.LoginApi;
import com.caldavel.sdk.dialog.base.BaseDialog;
import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.share.Current;
import com.caldavel.sdk.utils.DESUtils;
import com.caldavel.sdk.utils.GameBoxUtil;
import com.caldavel.sdk.utils.LognImageUtil;
import com.caldavel.sdk.utils.MyToast;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewLoginDailog extends BaseDialog implements View.OnClickListener{
	
	private EditText qp_layout_login_log_name_and_pass_password_editText;
	private EditText qp_layout_login_log_name_and_pass_username_textview;
	private View qp_layout_login_log_name_and_pass;
	private TextView qp_layout_login_loging_name;
	private View qp_layout_login_loging;
	private LoginApi loginApi;
	private ListView qp_layout_login_lv;
	private ProgressBar qp_layout_login_loging_name_progress_bar;
	private View qp_layout_login_more;
	private BaseAdapter adapter;
	/**
	 * Fixed text put in the password box when a saved token will be used, so the real password is
	 * never shown.
	 */
	private static final String default_pass = "00000000";
	private String user_name;
	private String pass;
	/**
	 * Saved token of the chosen account; when it is non-empty, login skips the name and password
	 * checks and submit verifies it through getInfo.
	 */
	private String token;
	private Context context;
	private List<User> users;
	/**
	 * Uses the creating thread's looper; what 0 runs submit() after the delay set in login(), and
	 * any other value opens RegisterDailog and closes this dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				submit();
			}else{
				RegisterDailog regi = new RegisterDailog((Activity)context,listener,"");
				regi.show();
				NewLoginDailog.this.dismiss();
			}
		}
		
	};
	/**
	 * Set and cleared by getInfo's response handler, so a second info request is refused while one
	 * is running.
	 */
	boolean loading = false;
	/**
	 * Both constructors pass the static listener to super, so set_callbackListener must be called
	 * before the dialog is created.
	 */
	public NewLoginDailog(Context context) {
		super(context,listener);
		this.context = context;
		init();
	}

	/**
	 * Starts a login at once with the given credentials when name is non-null and pass is not
	 * empty.
	 */
	public NewLoginDailog(Context context, String name, String pass) {
		super(context,listener);
		this.context = context;
		this.pass = pass;
		this.user_name = name;
		init();
	}
	
	/**
	 * Stores the listener shared by every instance; it receives the success Bundle from both login
	 * paths.
	 */
	public static void set_callbackListener(CallbackListener callbackListener){
		listener = callbackListener;
	}

	private void init() {
		loginApi = new LoginApi();
		users = new ArrayList<User>();
		
		List<String> ids = SaveUser.select_ids(context);
		for(String id:ids){
			User user = new User();
			String name = SaveUser.select_user_name(context, id);
			String token = SaveUser.select_user_token(context, id);
			user.setId(id);
			user.setName(name);
			user.setToken(token);
			System.out.println("id="+id);
			if(!name.equals("")){
				users.add(user);
			}
			
		}
		
		// Token of the account SaveUser marks as current; a non-empty value means it can log in
		// without a password.
		token = SaveUser.select_user_token(context, SaveUser.select_id(context));
		
		// The view fields used below are assigned in findView, so they must be bound once the
		// layout is set.
		setContentView(ResourceUtils.getLayoutId("qp_layout_login"));
		      
		//如果传入值 存在用户名或密码则变更token
		if(user_name != null && !"".equals(pass)){
			// Drops a saved entry with the same name; the break leaves the for-each loop before
			// its iterator sees the removal, which would otherwise throw
			// ConcurrentModificationException.
			for(User user : users){
				if(user.getName().equals(user_name)){
					users.remove(user);
					break;
				}
			}
			
			// Cleared so that login validates, and submit posts, the given name and password
			// instead of a stale token.
			token = "";
			System.out.println(user_name);
			User user = new User();
			user.setName(user_name);
			user.setPass(pass);
			users.add(user);
			login();
		}else if(!token.equals("")){
			// No credentials were given but a saved token exists, so log in as the current saved
			// account.
			String id = SaveUser.select_id(context);
			user_name = SaveUser.select_user_name(context, id);
			login();
		}else{
			// Prefills the form with the first saved account, showing the filler text when that
			// account has a token.
			if(users.size()>0){
				User user = users.get(0);
				qp_layout_login_log_name_and_pass_username_textview.setText(user.getName());
				if(!user.getToken().isEmpty()){
					qp_layout_login_log_name_and_pass_password_editText.setText(default_pass);
				}
				// Set after the setText calls because the text watchers reset token and user_name
				// whenever either box changes.
				token = user.getToken();
				user_name = user.getName();
			}
			qp_layout_login_loging.setVisibility(View.GONE);
			qp_layout_login_log_name_and_pass.setVisibility(View.VISIBLE);
		}
		
		// The toggle that opens the account list is shown only when saved accounts exist.
		if(users.size()>0){
			qp_layout_login_more.setVisibility(View.VISIBLE);
		}else{
			qp_layout_login_more.setVisibility(View.GONE);
		}
		
		qp_layout_login_lv.setVisibility(View.GONE);
		adapter = new MyAdapter();
		qp_layout_login_lv.setAdapter(adapter);
	}
	
	/**
	 * Verifies a token by fetching the account info; on code 200 it reports email, nicename,
	 * username, uid and the token, otherwise it returns to the form.
	 */
	public void getInfo(final CallbackListener callbackListener, String token){
		InfoApi infoApi = new InfoApi();
		// Reports error 257 instead of sending a second request while one is in flight.
		if(loading){
			QPError error = new QPError(257,"仍在加载中");
			callbackListener.onInfoError(error);
		}else{
			infoApi.qpGet(context, token, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();

					loading = true;
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					loading = false;
				}

				@Override
				protected void handleSuccessMessage(int statusCode,
						Header[] headers, String responseBody) {
					super.handleSuccessMessage(statusCode, headers, responseBody);
					try {
						JSONObject jo = new JSONObject(responseBody);
						if(jo.getInt("code") == 200){
							jo = jo.getJSONObject("data");
							Bundle bundle = new Bundle();
							bundle.putString("com.caldavel.sdk.email", jo.getString("email"));
							bundle.putString("com.caldavel.sdk.niceName", jo.getString("nicename"));
							bundle.putString("com.caldavel.sdk.userName", jo.getString("username"));
							bundle.putString("com.caldavel.sdk.UID", jo.getString("uid"));
							bundle.putString("com.caldavel.sdk.TOKEN", token);
							// Marks this uid as logged in through SaveUser before the listener is
							// notified.
							SaveUser.update_login(jo.getString("uid"), context);
							callbackListener.onLoginSuccess(bundle);
							dismiss();
							
							String mobile = jo.getString("phone");
							MyToast.show(context, user_name + " 欢迎回来");
							// Android's JSONObject.getString returns the text null for a JSON
							// null, so both an empty phone and a null phone bring up the
							// bind-mobile prompt.
							if(mobile.length() == 0 || mobile.equals("null")){
								showNoticeMobileDialog();
							}
							
							NewLoginDailog.this.dismiss();
						}else{
							Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT).show();
							// The token was rejected: clear it and show the form with the name
							// kept and the password emptied.
							NewLoginDailog.this.token = "";
							qp_layout_login_log_name_and_pass_username_textview.setText(user_name);
							qp_layout_login_log_name_and_pass_password_editText.setText("");
							qp_layout_login_loging.setVisibility(View.GONE);
							qp_layout_login_log_name_and_pass.setVisibility(View.VISIBLE);
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void handleFailureMessage(Throwable e, String responseBody) {
					super.handleFailureMessage(e, responseBody);
					// Request failures go to the listener's onError, unlike the LoginApi path,
					// which only shows a toast.
					callbackListener.onError(e);
				}
				
			});
		}
		
	}
	
	//设置各类监听
	@Override
	protected void setListener() {
		// Each of these views routes to onClick, which branches on the resource id.
		findViewById(ResourceUtils.getId("qp_layout_login_loging_replace")).setOnClickListener(this);
		findViewById(ResourceUtils.getId("qp_layout_login_log_name_and_pass_button")).setOnClickListener(this);
		findViewById(ResourceUtils.getId("qp_layout_login_log_name_and_pass_register")).setOnClickListener(this);
		findViewById(ResourceUtils.getId("qp_layout_login_log_name_and_pass_forget_pwd_textView")).setOnClickListener(this);
		// Any password edit drops the saved token and the cached credentials, so the next press of
		// the login button reads both boxes.
		qp_layout_login_log_name_and_pass_password_editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				token = "";
				user_name ="";
				pass="";
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		qp_layout_login_log_name_and_pass_username_textview.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				token = "";
				user_name ="";
				pass="";
				// Editing the name also empties the password box, which fires the password watcher
				// as well.
				qp_layout_login_log_name_and_pass_password_editText.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		qp_layout_login_more.setOnClickListener(this);
	}
	
	//获取组件
	@Override
	protected void findView() {
		qp_layout_login_loging = findViewById(ResourceUtils.getId("qp_layout_login_loging"));
		qp_layout_login_loging_name = (TextView) findViewById(ResourceUtils.getId("qp_layout_login_loging_name"));
		// The logging-in panel starts with the current saved account's name; login() overwrites it
		// with user_name.
		qp_layout_login_loging_name.setText(SaveUser.select_user_name(context, SaveUser.select_id(context)));
		qp_layout_login_loging_name_progress_bar = (ProgressBar)findViewById(ResourceUtils.getId("qp_layout_login_loging_name_progress_bar"));
		Drawable d = context.getResources().getDrawable(LognImageUtil.getProgressLogn());
		qp_layout_login_loging_name_progress_bar.setIndeterminateDrawable(d);
		
		qp_layout_login_log_name_and_pass = findViewById(ResourceUtils.getId("qp_layout_login_log_name_and_pass"));
		qp_layout_login_log_name_and_pass_username_textview = (EditText) findViewById(ResourceUtils.getId("qp_layout_login_log_name_and_pass_username_textview"));
		qp_layout_login_log_name_and_pass_password_editText = (EditText) findViewById(ResourceUtils.getId("qp_layout_login_log_name_and_pass_password_editText"));
		qp_layout_login_lv = (ListView) findViewById(ResourceUtils.getId("qp_layout_login_lv"));
		qp_layout_login_more = findViewById(ResourceUtils.getId("qp_layout_login_more")) ;
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		// Replace, on the logging-in panel, returns to the form with the pending credentials
		// filled in and cancels the delayed submit.
		if(v.getId() == ResourceUtils.getId("qp_layout_login_loging_replace")){
			//如果是更换账号
			User user = new User();
			user.setName(user_name);
			user.setPass(pass);
			user.setToken(token);
			replace(user);
		}else if(v.getId() == ResourceUtils.getId("qp_layout_login_log_name_and_pass_button")){
			//如果点击登陆
			if(token != null && !token.isEmpty()){
				// A token set by init or by choosing a saved account is used as it is, since the
				// password box then holds only filler text.
				login();
			}else{
				// Without a token, the typed name and password become the credentials to validate.
				user_name = qp_layout_login_log_name_and_pass_username_textview.getText().toString();
				pass = qp_layout_login_log_name_and_pass_password_editText.getText().toString();
				login();
			}
		}else if(v.getId() == ResourceUtils.getId("qp_layout_login_log_name_and_pass_register")){
			//如果注册
			register();
		}else if(v.getId() == ResourceUtils.getId("qp_layout_login_log_name_and_pass_forget_pwd_textView")){
			//如果是忘记密码
			forget_pass();
		}else if(v.getId() == ResourceUtils.getId("qp_layout_login_more")){
			if(qp_layout_login_lv.getVisibility() == View.GONE){
				qp_layout_login_lv.setVisibility(View.VISIBLE);
			}else{
				qp_layout_login_lv.setVisibility(View.GONE);
			}
		}
		
	}
	
	//登陆
	private void login() {
		// Name and password are checked only for a password login; a failing check empties its
		// box.
		if(token == null || token.equals("")){
			if(!validation_user()){//验证用户名
				qp_layout_login_log_name_and_pass_username_textview.setText("");
				return;
			}	
			if(!validation_pass()){//验证密码
				qp_layout_login_log_name_and_pass_password_editText.setText("");
				return;
			}
		}
		
		//提交登陆
		qp_layout_login_loging.setVisibility(View.VISIBLE);
		qp_layout_login_log_name_and_pass.setVisibility(View.GONE);
		qp_layout_login_loging_name.setText(user_name);
		// Submit waits 3000 ms so the user can press replace, whose replace() removes this pending
		// message and stops the login.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/*
	 * 验证密码
	 * */
	private boolean validation_pass(){
		// Checks the cached pass field, not the box; it shows a toast and returns false when pass
		// is null or empty.
		boolean result = true;
		if( pass == null || "".equals(pass)){
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			result = false;
			return result;
		}
		return result;
	}
	
	/*
	 * 验证用户名
	 * */
	private boolean validation_user(){
		boolean result = true;
		if( user_name == null || "".equals(user_name)){
			Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
			result = false;
			return result;
		}
		return result;
	}
	
	/*
	 * 忘记密码
	 * */
	private void forget_pass(){
		// Opens the password-recovery page in a WebDialog and passes the platform id.
		Bundle params = new Bundle();
		params.putInt("platformId", GameBoxUtil.platformId);
		WebDialog web = new WebDialog((Activity)context, "http://passport.sdk.example/bubble/forgetpwd", params);
		web.show();
	}
	
	/*
	 * 注册
	 * */
	private void register(){
		//弹出注册框
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * A non-empty token goes to getInfo with the static listener; otherwise name and pass are
	 * posted through LoginApi.
	 */
	private void submit(){
		//提交登陆请求
		if(!"".equals(token) && token != null){
			getInfo(listener, token);
		}else{
			// This local shadows the Handler field; only the HTTP response handler is used in this
			// branch.
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@SuppressLint("ShowToast")
				@Override
				protected void handleSuccessMessage(int statusCode,
						Header[] headers, String responseBody) {
					super.handleSuccessMessage(statusCode, headers,
							responseBody);
					try {
						JSONObject jo = new JSONObject(responseBody);
						//登陆成功
						if(jo.getInt("code") == 200){
							jo = jo.getJSONObject("data");
							String uid = jo.getString("uid");
							// The fresh token from the server shadows the field;
							// SaveUser.insert_user saves it with the name, pass and uid.
							String token = jo.getString("token");
							String mobile = jo.getString("mobile");

							//插入新用户
							
							SaveUser.insert_user(user_name, pass, token,uid,context);
							
							Bundle bundle = new Bundle();
							bundle.putString("com.caldavel.sdk.TOKEN",token);
							bundle.putString("com.caldavel.sdk.userName", user_name);
							bundle.putString("com.caldavel.sdk.UID", uid);
							listener.onLoginSuccess(bundle);
							dismiss();
							MyToast.show(context, user_name + " 欢迎回来");
							
							// Same empty-or-null rule as getInfo, but it reads the mobile key.
							if(mobile.length() == 0 || mobile.equals("null")){
								showNoticeMobileDialog();
							}
						}else{
							// Login refused: show the server message and empty both boxes, which
							// also clears the cached credentials through the watchers.
							Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT).show();
							qp_layout_login_log_name_and_pass_password_editText.setText("");
							qp_layout_login_log_name_and_pass_username_textview.setText("");
							qp_layout_login_loging.setVisibility(View.GONE);
							qp_layout_login_log_name_and_pass.setVisibility(View.VISIBLE);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				@Override
				protected void handleFailureMessage(Throwable e, String responseBody) {
					super.handleFailureMessage(e, responseBody);
					// Any request failure gets this network toast, and the listener is not called.
					Toast.makeText(context, "未发现网络，请链接网络!", Toast.LENGTH_SHORT).show();
				}
				
			};
			loginApi.qpGet(context, user_name, pass, handler);
		}
		
	}
	
	private void showNoticeMobileDialog(){
		final SimpleDialog simpleDialog = new SimpleDialog(context, null);
		// Formats a string resource with the app label and the current user from Current, passed
		// through DESUtils.reencrypt.
		simpleDialog.setMessage(String.format(context.getString(ResourceUtils.getStringId("qp_strings_notice_bind_mobile")), context.getString(context.getApplicationInfo().labelRes),
				DESUtils.reencrypt(Current.getUser(context))));
		simpleDialog.setPositiveButton(
				ResourceUtils.getStringId("qp_strings_bind_mobile_right_now"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle params = new Bundle();
						// Sends the current saved account's token and the platform id to the
						// bind-mobile page.
						params.putString("token", SaveUser.select_user_token(context, SaveUser.select_id(context)));
						params.putInt("platformId", GameBoxUtil.platformId);
						
						simpleDialog.dismiss();
						WebDialog web = new WebDialog((Activity)context, "https://passport.sdk.example/bubble/bindmobile", params);
						web.show();
					}
				});
		simpleDialog.setNegativeButton(
				ResourceUtils.getStringId("qp_strings_bind_mobile_some_times"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						simpleDialog.dismiss();
					}
				});
		simpleDialog.show();
	}
	
	
	/*
	 * 点击用户名更换用户
	 * 
	 * */
	private void replace(User user){
		// Fills the form from the chosen account: the filler text if it has a token, otherwise its
		// stored password if it has one.
		qp_layout_login_log_name_and_pass_username_textview.setText(user.getName());
		token = user.getToken();
		if(token != null && !token.isEmpty()){
			qp_layout_login_log_name_and_pass_password_editText.setText(default_pass);
		}else if(!user.getPass().isEmpty()){
			qp_layout_login_log_name_and_pass_password_editText.setText(user.getPass());
		}
		
		
		// Reassigned after the setText calls because the text watchers reset token, user_name and
		// pass.
		token = user.getToken();
		user_name = user.getName();
		pass = user.getPass();
		qp_layout_login_loging.setVisibility(View.GONE);
		qp_layout_login_log_name_and_pass.setVisibility(View.VISIBLE);
		// Cancels any delayed submit posted by login().
		handler.removeMessages(0);
	}
	/**
	 * Holds one account in the list; its fields start as empty strings, so unset values read as
	 * empty rather than null.
	 */
	public  static class User{
		private String id = "";
		private String name = "";
		private String pass = "";
		private String url = "";
		private String token ="";
		private boolean is_login = false;

		public boolean isIs_login() {
			return is_login;
		}
		public void setIs_login(boolean is_login) {
			this.is_login = is_login;
		}
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPass() {
			return pass;
		}
		public void setPass(String pass) {
			this.pass = pass;
		}
		
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the User; getView reads users directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their MyTag holder, so the child views are looked up only once
			// per row.
			if(convertView == null){
				convertView = View.inflate(context, ResourceUtils.getLayoutId("new_login_dailog_item"), null);
				convertView.setTag(new MyTag(convertView));
			}
			
			MyTag myTag = (MyTag)convertView.getTag();
			
			// Listeners are reattached on each bind because a recycled row may now show a
			// different account.
			myTag.setContent(users.get(position));
			
			return convertView;
		}
		
	}
	
	private class MyTag{
		TextView new_login_dailog_item_name;
		View new_login_dailog_item_delete;
		
		public MyTag(View view){
			new_login_dailog_item_name = (TextView)view.findViewById(ResourceUtils.getId("new_login_dailog_item_name"));
			new_login_dailog_item_delete = view.findViewById(ResourceUtils.getId("new_login_dailog_item_delete"));
		}
		
		public void setContent(final User user){
			new_login_dailog_item_name.setText(user.getName());
			new_login_dailog_item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点击用户名更换用户
					replace(user);
					qp_layout_login_lv.setVisibility(View.GONE);
					
				}
			});
			// Deleting clears the name box, marks the id through SaveUser.set_dis_login and
			// removes the row; once no rows remain it hides the list and its toggle.
			new_login_dailog_item_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					qp_layout_login_log_name_and_pass_username_textview.setText("");
					SaveUser.set_dis_login(context, user.getId());
					users.remove(user);
					adapter.notifyDataSetChanged();
					if(users.size() <= 0){
						qp_layout_login_more.setVisibility(View.GONE);
						qp_layout_login_lv.setVisibility(View.GONE);
					}
				}
			});
			
		}
	}

}
