/*
 * Full-screen portrait activity that loads a menu page into a WebView, passing the stored token
 * and game id, and exposes a JavaScript bridge named "qpsdk". The bridge lets the page close the
 * activity, log in, switch accounts, show toasts, submit tasks and copy text. The back key walks
 * WebView history until the start page, then closes the activity. finish always resets
 * QPApi.is_play_game to true, undoing the false set when the bubble opened this activity.
 */
package com.caldavel.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.dialog.NewLoginDailog;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;
import com.caldavel.sdk.utils.SubmiteTaskUtil;

public class BubbleMenuActivity extends Activity {

	/**
	 * Taken from QPApi.mContext when the activity object is created, not this activity; the bridge
	 * uses it for toasts, the clipboard and dialogs.
	 */
	private Context context = QPApi.mContext;
	private WebView wv_bubble;
	/**
	 * Start URL, kept so the back key can tell when the page is at the start.
	 */
	private String webViewUrl;
	private ProgressBar pb_wb_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtils.getLayoutId("qp_layout_bubblemenu_activity"));
		init();
	}

	private void init() {
		pb_wb_progress = (ProgressBar) findViewById(ResourceUtils.getId("pb_wb_progress"));
		wv_bubble = (WebView) findViewById(ResourceUtils.getId("wv_bubble"));
		// The token is looked up for the stored uid.
		String uid = SaveUser.select_id(this);
		String token = SaveUser.select_user_token(this, uid);
		String gameID = QPApi.cpGameId;

		String url = "https://passport.sdk-portal.example/bubble/index?token=" + token+"&gameid="+gameID;
		webViewUrl = url;
		weburl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webViewUrl is null until init runs, so keys fall through to default handling.
		if(webViewUrl==null){
			return super.onKeyDown(keyCode, event);
		}
		else{
			if(keyCode==KeyEvent.KEYCODE_BACK){
				// At the start URL, or the same URL with a trailing "#", back closes the activity;
				// on any other page it steps back in history.
				if(webViewUrl.equals(wv_bubble.getUrl())||(webViewUrl+"#").equals(wv_bubble.getUrl())){
					
					finish();
					return true;
				}
				else{
					wv_bubble.goBack();
					return true;
				}
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces portrait again on every resume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void weburl(String  url){
		WebSettings webSettings =  wv_bubble.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); 
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true); 
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
		// This second call replaces LOAD_DEFAULT, so cached content is used whenever present, even
		// if expired.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); 
		
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		wv_bubble.getSettings().setLoadsImagesAutomatically(true);
		wv_bubble.loadUrl(url);
		wv_bubble.setVerticalScrollBarEnabled(false);
		wv_bubble.addJavascriptInterface(new javaScriptInterface(context), "qpsdk");
		wv_bubble.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Host of the start URL, passed to WebActivity.openLink with every navigation the page
		// requests.
		final String homeHost = Uri.parse(url).getHost();
		wv_bubble.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 表示当前WebView可以处理同一站点的新网页请求，不用借助系统浏览器
				WebActivity.openLink(BubbleMenuActivity.this, view, homeHost, url);
				// Returning true stops the WebView from loading the URL itself; openLink handles
				// it.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The spinner replaces the WebView while a page loads and is swapped back in
				// onPageFinished.
				pb_wb_progress.setVisibility(View.VISIBLE);
				wv_bubble.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_wb_progress.setVisibility(View.GONE);
				wv_bubble.setVisibility(View.VISIBLE);
			}
		});


	}


	/**
	 * The WebView calls these methods on a background thread, not the UI thread.
	 */
	public  class  javaScriptInterface{
		private Context context;
		public 	javaScriptInterface(Context mcontext) {
			
			context=mcontext;

		}

		/**
		 * 公告返回游戏调用
		 */
		@JavascriptInterface
		public void back2Game(){
			finish();
		}

		/**
		 * 切换帐号的登录调用
		 */
		@JavascriptInterface
		public void dis_login(String uid){
			// Records the uid, dismisses the current login dialog, reports logout, dismisses
			// whatever dialog is current after that callback, then shows a new login dialog and
			// closes this activity.
			SaveUser.set_dis_login(context,uid);

			if(NewLoginDailog.dailog!=null){
				NewLoginDailog.dailog.dismiss();
			}
			NewLoginDailog.listener.onLogoutSuccess();

			if(NewLoginDailog.dailog!=null){
				NewLoginDailog.dailog.dismiss();

			}
			NewLoginDailog dailog =new NewLoginDailog(context);
			dailog.show();
			finish();


		}
		@JavascriptInterface
		public void login(String user_name, String pass, String token,
						  String uid) {
			// Stores the credentials, then reports success with a bundle carrying the token, user
			// name and uid.
			SaveUser.insert_user(user_name, pass, token, uid, context);

			Bundle bundle =new Bundle();
			bundle.putString("com.caldavel.sdk.TOKEN", token);
			bundle.putString("com.caldavel.sdk.userName", user_name);
			bundle.putString("com.caldavel.sdk.UID", uid);
			if(NewLoginDailog.dailog!=null){
				NewLoginDailog.dailog.dismiss();

			}
			NewLoginDailog.listener.onLoginSuccess(bundle);



		}

		/**
		 * WEBURL交流接口
		 */
		@JavascriptInterface
		public void onToast(String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void startGameTask(String task_id){
			// task_id must be a decimal integer; any other text makes parseInt throw
			// NumberFormatException.
			SubmiteTaskUtil.getInstance(context).onSubmiteId(Integer.parseInt(task_id));
		}

		@JavascriptInterface
		public void CopyCardId(String str_content){
			ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);       
			// The clipboard gets the trimmed text while the toast shows it untrimmed.
			cmb.setText(str_content.trim());   
			Toast.makeText(context,"复制成功:"+str_content, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void finish() {
		// Runs on every close path, the back key and back2Game included.
		QPApi.is_play_game=true;
		super.finish();
	}
}
