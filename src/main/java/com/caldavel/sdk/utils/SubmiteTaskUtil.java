/*
 * Submits game-time tasks through LoginApi and, once the server accepts a task, reports STOPTIME
 * (60) as gametime every 60000 ms until the server stops it. onSubmiteId posts GET_TASK to
 * mHandler, which runs doTaskId with gametime 0; response code "1" starts getGameTime, a
 * background loop posting GAMETIME, and each GAMETIME message calls doingTaskId. The static flag
 * mGMType is shared by the loop, the handler and both response handlers, and doingTaskId clears it
 * on any code other than "1", ending the loop. The token comes from the logged-in account in
 * SaveUser.
 */
package com.caldavel.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caldavel.sdk.api.LoginApi;
import com.caldavel.sdk.model.base.Base;
import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.net.RequestParams;

import org.apache.http.Header;

/**
 * 游戏时长任务的提交
 * 
 */
public class SubmiteTaskUtil {
	public static final int GET_TASK = 1;
	public static final int GAMETIME = 2;
	public static boolean mGMType = true;
	public static Context mcontext;
	private static SubmiteTaskUtil mSubmiteTaskUtil;
	private int time;
	public static final int STOPTIME = 60;
	public static String TASK_ID = "taskId";

	/**
	 * Lazily creates one shared instance without locking; each call replaces mcontext, which every
	 * later request uses.
	 */
	public static SubmiteTaskUtil getInstance(Context context) {
		if (mSubmiteTaskUtil == null)
			mSubmiteTaskUtil = new SubmiteTaskUtil();
		mcontext = context;
		return mSubmiteTaskUtil;
	}

	/**
	 * Handler() binds to the Looper of the thread creating the instance, so getInstance must first
	 * be called on a thread that has one; messages from the worker threads are handled there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TASK:
				int taskId = msg.getData().getInt(TASK_ID);
				doTaskId(taskId, 0);
				break;
			case GAMETIME:
				if (mGMType) {
					int taskId1 = msg.getData().getInt(TASK_ID);
					doingTaskId(taskId1, STOPTIME);
				}
				break;

			default:
				break;
			}
		}
	};

	public void onSubmiteId(final int taskId) {

		// The worker thread only posts a message, so doTaskId and its request start on the
		// handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message mMessage = new Message();
				mMessage.what = GET_TASK;
				Bundle mBundle = new Bundle();
				mBundle.putInt(TASK_ID, taskId);
				mMessage.setData(mBundle);
				mHandler.sendMessage(mMessage);
			}
		}).start();

	}

	private void doTaskId(final int taskId, int gameTime) {
		LoginApi loginApi = new LoginApi();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(int statusCode, Header[] headers,
					String responseBody) {
				Base mBase = JSON.resultGameTime(responseBody);
				if (mBase != null) {
					if (mBase.getCode().equals("1")) { // 可以提交任务
						System.err.println("任务为时间类型id=" + taskId + "任务提交成功");
						// Set true before the loop starts so its while test passes, even after an
						// earlier task cleared the flag.
						mGMType = true;
						getGameTime(taskId);
					} else if (mBase.getCode().equals("2")) {
						System.err.println("提交连续登陆天数任务成功!");
					} else if (mBase.getCode().equals("4")) {
						System.err.println("任务已完成,或已过期!");
					}
				} else {
					System.err.println("提交任务失败");
				}

			};

			@Override
			protected void handleFailureMessage(Throwable error,
					String responseString) {
			};

		};
		RequestParams params = new RequestParams();
		// With no logged-in account select_id returns "" and the token lookup falls back to
		// Current.
		params.put("token", SaveUser.select_user_token(mcontext,
				SaveUser.select_id(mcontext)));
		params.put("mid", String.valueOf(taskId));
		try {
			// If MCrypt encryption throws, the request is still sent, without a gametime
			// parameter.
			params.put("gametime", MCrypt.getInstance().encrypt(
					String.valueOf(gameTime)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		loginApi.qpPostTask(mcontext, params, handler);
	}

	private void getGameTime(final int taskId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The flag is tested only at the top, so after it is cleared one more GAMETIME may
				// be posted; the handler drops it by testing mGMType again.
				while (mGMType) {

					try {
						Thread.sleep(60000);
						Message message = new Message();
						message.what = GAMETIME;
						Bundle mBundle = new Bundle();
						mBundle.putInt(TASK_ID, taskId);
						message.setData(mBundle);
						mHandler.sendMessage(message);
					} catch (InterruptedException e) {
						// An interrupted sleep is printed and the loop carries on while mGMType
						// holds.
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	private void doingTaskId(final int taskId, int gameTime) {
		LoginApi loginApi = new LoginApi();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(int statusCode, Header[] headers,
					String responseBody) {
				Base mBase = JSON.resultGameTime(responseBody);
				if (mBase != null) {
					if (mBase.getCode().equals("1")) { // 可以提交任务
						System.err.println("任务为时间类型id=" + taskId + "任务提交成功时间为"
								+ STOPTIME);
					} else if (mBase.getCode().equals("2")) {
						// 取消定时
						mGMType = false;
						System.err.println("任务已完成或失败");
					} else {
						// 任务完成 后也取消定时
						mGMType = false;
						System.err.println("任务已完成或失败");
					}
				} else {
					mGMType = false;
					System.err.println("服务器异常,提交任务失败!");
				}

			};

			// A failed request leaves mGMType unchanged, so the minute loop keeps posting.
			@Override
			protected void handleFailureMessage(Throwable error,
					String responseString) {
			};

		};
		RequestParams params = new RequestParams();
		params.put("token", SaveUser.select_user_token(mcontext,
				SaveUser.select_id(mcontext)));
		params.put("mid", String.valueOf(taskId));
		try {
			// Each tick sends STOPTIME (60) as gametime, matching the 60000 ms sleep between
			// ticks.
			params.put("gametime",
					MCrypt.getInstance().encrypt(String.valueOf(STOPTIME)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		loginApi.qpPostTask(mcontext, params, handler);
	}
}
