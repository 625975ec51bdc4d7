/*
 * Finds the channel string and caches it in a static field for the rest of the process. The lookup
 * order is the cached field, then a value in the default SharedPreferences saved under the current
 * version code, then MCPToolsdk.getChannelId, then a META-INF entry name inside the installed APK.
 * A non-empty result is saved together with the version code, so an app update forces a fresh
 * lookup. When every source is empty, the caller's default is returned but neither cached nor
 * saved.
 */
package com.caldavel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
	private static String mChannel;
	// Key
	private static final String CHANNEL_KEY = "channel";
	private static final String CHANNEL_VERSION_KEY ="channel_version_sdk";

	/**
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context) {
		// GameBoxUtil splits this default on "_" into platform id 1 and custom id SM1.
		return getChannel(context,"1_SM1");
	}

	/**
	 * 获取渠道号，如果不存在，则使用defChannel
	 * 
	 * @param context
	 * @param defChannel
	 * @return
	 */
	public static String getChannel(Context context, String defChannel) {
		// 从过程静态变量中获取
		if (!TextUtils.isEmpty(mChannel)) {
			return mChannel;
		}

		// 从sp中获取
		mChannel = getChannelBySharedPreferences(context);
		System.out.println("============="+mChannel);
		if (!TextUtils.isEmpty(mChannel)){
			return mChannel;
		}
		
		// 从apk中获取
		String appKey= "7paboxandroid";
		mChannel = MCPToolsdk.getChannelId(context,appKey, defChannel);
		// An empty result, or one equal to the default, is treated as not found, so the APK is
		// searched next.
		if (mChannel.isEmpty()||mChannel.equals(defChannel))
		{
			mChannel =  getChannelFromApk(context,CHANNEL_KEY);
		}
		
		
		// 保存到sp中
		if (!TextUtils.isEmpty(mChannel)) {
			saveChannelBySharedPreferences(context, mChannel);
			return mChannel;
		}

		// mChannel stays empty here, so the next call repeats the whole lookup.
		return defChannel;
	}
	
	/**
	 * Opens the APK at sourceDir as a zip file and takes the first entry whose name starts with
	 * "META-INF/channel". An IOException, or no matching entry, leaves ret as "".
	 */
	private static String getChannelFromApk(Context context, String channelKey)
    {
        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        String ret = "";
        ZipFile zipfile = null;
        try 
        {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while(entries.hasMoreElements())
            {
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                String entryName = entry.getName();
                if(entryName.startsWith(key))
                {
                    ret = entryName;
                    break;
                }
                
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(zipfile != null)
            {
                try 
                {
                    zipfile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Example: "META-INF/channel_x_2_ABC" splits into [META-INF/channel, x, 2, ABC] and gives
        // "2_ABC". Fewer than four parts, including the "" from a failed search, gives "".
        String[] split = ret.split("_");
        String channel = "";
        if(split != null && split.length >= 4)
        {
            channel = channel+split[2] + "_";
            channel = channel +split[3];
        }
        return channel;
}

	
	
	

	/**
	 * 将获取到的渠道号保存到SharedPreferences中
	 * 
	 * @param context
	 * @param channel
	 */
	private static void saveChannelBySharedPreferences(Context context,
			String channel) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CHANNEL_KEY, channel);
		// Saving the version code lets getChannelBySharedPreferences reject this value after an
		// app update.
		editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
		editor.commit();
	}

	/**
	 * 从SharedPreferences中获取渠道号
	 * 
	 * @param context
	 * @return
	 */
	private static String getChannelBySharedPreferences(Context context) {
		
	   
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		int currentVersionCode = getVersionCode(context);
		// -1 means the package lookup failed, and then the saved channel is ignored.
		if (currentVersionCode == -1) {
			return "";
		}
	
		int versionCodeSaved = sp.getInt(CHANNEL_VERSION_KEY, -1);
		if (versionCodeSaved == -1) {
			return "";
		}
		// A saved value from another version code counts as absent.
		if (currentVersionCode != versionCodeSaved) {
			return "";
		}

		return sp.getString(CHANNEL_KEY, "");
	}

	/**
	 * 获取应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	private static int getVersionCode(Context context) {
		int code = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
}
