/*
 * Downloads an APK from a URL into the app's private files directory behind a progress dialog,
 * then offers to install it. updateNewVersion stores the URL, and showDownloadDialog shows the
 * dialog and runs mdownApkRunnable on a new thread, which reports through mHandler; the handler
 * updates the ProgressBar or, on completion or error, calls showCompleteDialog. progress,
 * canInstalled and interceptFlag are shared between the download thread, the handler and the
 * dialog buttons. installApk runs only from the completion dialog's button and only when
 * canInstalled is true.
 */
package com.caldavel.sdk.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.caldavel.sdk.dialog.base.BaseDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdataVersionManager extends BaseDialog {
	public String updateMsg = "程序版本已更新，最新版本为2.6.9 请下载最新版本！";// 更新消息提示
	private String downloadErrorMsg = "升级失败,请检查网络是否正常或存储空间最否足够!";
	private String completeMsg = "下载完成,将进行安装!"; // 下载完成弹出对话框的消息提示

	private String apkUrl;// 下载文件的地址

	private Context mContext; // 上下文环境，,在构造时传递

	private static final String saveFileName = "qipabox.apk";
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_SOCKET_ERROR = 3;
	private static final int DOWN_SAVEFILE_ERROR = 4;
	private int progress;// 下载进度
	private Thread downLoadThread;
	private Dialog downloadDialog;
	private Dialog noticeDialog;
	private Dialog completeDialog;

	private ProgressBar mProgress;
	private boolean interceptFlag = false;
	private boolean canInstalled = false;

	/**
	 * Handler() binds to the creating thread's Looper, normally the UI thread, so every view
	 * update happens here rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// progress was written by the download thread just before this message was sent.
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				canInstalled = true;
				showCompleteDialog(completeMsg);
				break;
			case DOWN_SOCKET_ERROR:
			case DOWN_SAVEFILE_ERROR:
				canInstalled = false;
				showCompleteDialog(downloadErrorMsg);
				break;
			default:
				break;
			}
		};
	};

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Any earlier file of the same name is deleted before writing starts.
				mContext.deleteFile(saveFileName);
				// MODE_WORLD_READABLE lets the package installer, a different app, read the file
				// from this app's files directory.
				FileOutputStream outStream = mContext.openFileOutput(
						saveFileName, Context.MODE_WORLD_READABLE);

				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					// read returns -1 at end of stream, the only path that sends DOWN_OVER;
					// stopping through interceptFlag leaves the loop without it.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					count += numread;
					// Percent of the Content-Length, e.g. 512000 of 2048000 bytes gives 25; when
					// the length is unknown (-1) progress stays 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					// 更新进度
					outStream.write(buf, 0, numread);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					outStream.flush();
				} while (!interceptFlag);// 点击取消就停止下载.
				outStream.close();
				is.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				// A bad URL reports DOWN_SOCKET_ERROR; other I/O errors and any other Throwable
				// report DOWN_SAVEFILE_ERROR, and both show the same message with canInstalled
				// false.
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_SOCKET_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_SAVEFILE_ERROR);
			} catch (Throwable e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_SAVEFILE_ERROR);
			}
		}

	};

	public UpdataVersionManager(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Only the URL is kept; it must be set before showDownloadDialog, because the runnable reads
	 * apkUrl.
	 */
	public void updateNewVersion(String strURL, String apkVersion) {
		apkUrl = strURL;
	}

	/**
	 * 显示下载进度对话框
	 */
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("正在下载新的安装包!");
		// 给下载对话框增加进度条
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Layout and ProgressBar are looked up by name through ResourceUtils, so both names must
		// exist in the app's resources.
		v = inflater.inflate(ResourceUtils
				.getLayoutId("qp_layout_download_progress"), null);
		mProgress = (ProgressBar) v.findViewById(ResourceUtils
				.getId("download_progress"));
		builder.setView(v);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel ends the app's process through killProcess.
				android.os.Process.killProcess(android.os.Process.myPid());
				dialog.dismiss();
				interceptFlag = true;
			}
		});

		downloadDialog = builder.create();
		// Neither touch nor back key closes it, so it ends only through Cancel or the handler's
		// completion path.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		downloadApk();
	}

	/**
	 * Holds the inflated progress layout from which mProgress is looked up.
	 */
	View v;

	/**
	 * 下载完成后提示安装新的安装包
	 */
	private void showCompleteDialog(String msg) {
		// Relies on showDownloadDialog having created downloadDialog, which holds for every
		// message the download thread sends.
		downloadDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (canInstalled)
					installApk();
			}
		});
		completeDialog = builder.create();
		completeDialog.setCanceledOnTouchOutside(false);
		completeDialog.setCancelable(false);
		completeDialog.show();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {

		// Returns silently unless a file with the saved name, compared case-insensitively, is in
		// the files directory.
		String[] files = mContext.fileList();
		boolean isExist = false;
		for (int i = 0; i < files.length; i++) {
			if (files[i].equalsIgnoreCase(saveFileName)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// The path is built by hand as /data/data/<package>/files/<name> and must match where
		// openFileOutput wrote the file.
		String filePath = "file:///data/data/"
				+ mContext.getApplicationInfo().packageName + "/files/"
				+ saveFileName;
		i.setDataAndType(Uri.parse(filePath),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * The BaseDialog hooks stay empty; all UI is built as separate AlertDialogs.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {

	}

}
