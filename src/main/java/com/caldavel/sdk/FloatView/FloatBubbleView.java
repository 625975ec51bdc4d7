/*
 * Shows a draggable floating bubble that lives in its own window. Touch events move that window by
 * editing the shared static mParams, snap it to the left or right screen edge on release, and open
 * the menu activity when the finger lifts exactly where it went down. Worker threads sleep and
 * then post messages to a Handler, which swaps the icon between the full-size logo (BG) and a
 * half-size edge animation (UPDATE_BG). setParams must supply mParams before the first touch and
 * before the 5 second check started by the constructor reads it.
 */
package com.caldavel.sdk.FloatView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.activity.BubbleMenuActivity;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.caldavel.sdk.utils.LognImageUtil;
import com.caldavel.sdk.utils.NetworkControl;
import com.caldavel.sdk.utils.ResourceUtils;

import java.lang.reflect.Field;

public class FloatBubbleView extends LinearLayout {


	/**
	 * Shared by every instance: the layout params of the window that holds this view, set through
	 * setParams and changed in place on every move.
	 */
	public static WindowManager.LayoutParams mParams;
	public	View view;
	
	
	/**
	 * Cached for all instances; 0 means not yet found, so the lookup is tried again on each call
	 * until it succeeds.
	 */
	private static int statusBarHeight;
	private WindowManager windowManager;


	/**
	 * Copied from the inflated small_window layout params in the constructor; static, so the last
	 * constructed bubble sets them.
	 */
	public 	static int viewWidth;
	public static int viewHeight;


	/**
	 * x y 坐标
	 */
	public float xInView;
	public float yInView;
	/**
	 * Press position in screen coordinates (y minus status bar height); compared with
	 * xInScreen/yInScreen on ACTION_UP to tell a tap from a drag.
	 */
	public float xDownInScreen;
	public float yDownInScreen;
	public float xInScreen;
	public float yInScreen;

	public ImageView imageView;

	
	/**
	 * Original image size, captured once; the half-size animation and the full-size restore are
	 * both derived from it.
	 */
	private LinearLayout.LayoutParams imageParam;


	public static boolean type_Thread = true;
	
	
	/**
	 * 创建悬浮窗 停靠位置
	 */
	public static int Stopx;


	private Context context;

	private WindowManager wm;

	/**
	 * Message codes for the Handler: UPDATE_BG shrinks the icon into the edge animation, BG
	 * restores the full-size logo.
	 */
	private final int UPDATE_BG = 1;
	private final int BG = 2;

	/**
	 * Binds to the Looper of the thread that constructs the view, so image changes posted from
	 * worker threads run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case UPDATE_BG:

				updateBgView(UPDATE_BG);
				break;
			case BG:

				updateBgView(BG);
				break;
			}
		}
	};



	public FloatBubbleView(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId("qp_layout_float_window_small"), this);

		view = findViewById(ResourceUtils.getId("small_window"));


		imageView = (ImageView) findViewById(ResourceUtils.getId("small_window_layout"));
		imageView.setImageResource(LognImageUtil.getLognID());
		imageParam = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		viewWidth = view.getLayoutParams().width;
		viewHeight= view.getLayoutParams().height;
		startRun();


	}
	/**
	 * Reads the image's y, sleeps 5 s and reads it again minus the status bar; if it is unchanged
	 * or equals mParams.y, the idle bubble is shrunk. Example: y 300, after 5 s y1 300, so
	 * UPDATE_BG is posted.
	 */
	public void startRun(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				imageView.getLocationInWindow(location);
				// Overwrites the same array, so only the on-screen value is used.
				imageView.getLocationOnScreen(location);
				int  y = location[1] ;
				try {
					Thread.sleep(5000);
					int[] location1 = new int[2];
					imageView.getLocationInWindow(location1);
					imageView.getLocationOnScreen(location1);
					// Removing the status bar height puts y1 in the same space as mParams.y.
					int  y1 = location1[1]-getStatusBarHeight() ;
					if(y == y1||y1== mParams.y){
						Message message = new Message();
						message.what =UPDATE_BG;
						handler.sendMessage(message);

					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps the whole gesture and receives the MOVE and UP
		// events.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// 获取相对于手机屏幕的Y坐标
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// Any press or move restores the full-size logo in case the bubble had been shrunk.
			updateDownMoveBg();
			break;
			
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			// 获取相对于手机屏幕的Y坐标
			yInScreen = event.getRawY() - getStatusBarHeight();
			updateViewPosition();
			updateDownMoveBg();
			
			break;
			
		case MotionEvent.ACTION_UP:

			
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);

			int screenWidth = wm.getDefaultDisplay().getWidth();
			int screenHeight = wm.getDefaultDisplay().getHeight();
			// Snap target: 0 is the left edge, screenWidth the right, chosen by which half holds
			// mParams.x. Example: width 1080, x 600, 600 >= 540, so Stopx is 1080. updateBgView
			// later reads Stopx to pick left or right frames.
			Stopx = 0;

			if (mParams.x >= screenWidth / 2) {
				 Stopx = screenWidth;
			}


			updateViewPositionStop(Stopx);
			// 手指抬起后恢复
			updateViewBg();
			// 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				// Equality is exact, so a move of even one pixel counts as a drag and suppresses
				// the tap.
				openBigWindow(); 
				
			}
			

			break;
		}
		return true;
	}



	public  void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * Subtracts the grab offset so the point first touched stays under the finger. Example:
	 * xInScreen 500, xInView 20 gives x 480.
	 */
	private void updateViewPosition() {
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);

		windowManager.updateViewLayout(this, mParams);
	}
	/**
	 * x jumps to the chosen edge while y keeps the last drag position.
	 */
	private void updateViewPositionStop(int  Stopx) {

		mParams.x=Stopx;
		mParams.y = (int) (yInScreen - yInView);

		windowManager.updateViewLayout(this, mParams);
	}

	private void updateBgView( int  typeId){

		if (typeId==UPDATE_BG){
			// Hides the image itself so only the background frame animation shows.
			imageView.setImageAlpha(0);


			AnimationDrawable alphaAnimation = new AnimationDrawable();
			if (Stopx==0){
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("left1_logo")), 600);
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("left2_logo")), 600);
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("left3_logo")), 600);
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("left4_logo")), 600);
			}else{
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("right1_logo")), 600);
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("right2_logo")), 600);
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("right3_logo")), 600);
				alphaAnimation.addFrame(getResources().getDrawable(ResourceUtils.getDrawableId("right4_logo")), 600);
			}
			// Halves the stored size, e.g. 120x120 becomes 60x60, while the animation runs.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					imageParam.width / 2, imageParam.height / 2));
			imageView.setImageResource(ResourceUtils.getAnimId("qp_smallwindow_anim"));
			imageView.setBackgroundDrawable(alphaAnimation);
			alphaAnimation.start();
			}
		// Restores the original size and shows the logo as the background.
		if (typeId==BG){
		 imageView.setLayoutParams(new LinearLayout.LayoutParams(
				imageParam.width , imageParam.height ));
		 imageView.setBackgroundResource(LognImageUtil.getLognID());
		}
	}
	private void updateAlpha() {

		// Fades from 20% to full opacity over 3 s.
		Animation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(3000); // 设置动画时间
		imageView.setAnimation(animation);

	}

	/**
	 * 打开大悬浮窗
	 */
	private void openBigWindow() {
		// A null or empty network type counts as no network; only a toast is shown and the bubble
		// stays.
		if (NetworkControl.getNetTypeString(context)==null||"".equals(NetworkControl.getNetTypeString(context))){
			Toast.makeText(context, "没有检测到网络或当前网络环境较差,请检查网络后在使用！", Toast.LENGTH_SHORT).show();
		}else{
		// Removes the bubble and marks the game as not playing; BubbleMenuActivity.finish sets the
		// flag back to true.
		MyFloatManager.removeFloatBubbleWindow(getContext());
		QPApi.is_play_game=false;
		MyFloatManager.smallWindow=null;
		Intent it = new Intent(context,BubbleMenuActivity.class); 
		QPApi.mContext.startActivity(it);}
	}

	/**
	 * 用于获取状态栏的高度
	 * 
	 * @return 返回状态栏高度的像素值
	 */
	private int getStatusBarHeight() {
		// Reads the internal status_bar_height dimen by reflection; if that throws, the height
		// stays 0 and coordinates are not offset.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 更新悬浮按钮
	 */
	private void updateViewBg() {
		// Snapshots the snapped position, sleeps 3 s, and posts UPDATE_BG only if mParams still
		// matches, meaning no new drag moved it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int y =(int) (yInScreen - yInView);
					int x = Stopx;

					Thread.sleep(3000);

					if (mParams.y == y&&mParams.x ==x) {
						Message message = new Message();
						message.what = UPDATE_BG;
						handler.sendMessage(message);
					} else {
						System.err.println("我没有停留3秒");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Posts BG from a new thread; the Handler applies it on its own Looper.
	 */
	private void  updateDownMoveBg(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg =new Message();
				msg.what=BG;
				handler.sendMessage(msg);

			}
		}).start();
	}
}
