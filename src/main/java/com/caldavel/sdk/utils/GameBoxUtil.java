/*
 * Sets the static curstomId and platformId, which LognImageUtil reads. It first tries two lines
 * from the public external-storage path "curstomPlatform": the custom id, then an integer platform
 * id. If that gives no id or no valid platform number, it parses "<platform>_<custom>" from
 * ChannelUtil.getChannel. It returns true whatever happens.
 */
package com.caldavel.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GameBoxUtil {

	public static String curstomId = "SM1";
	public static int platformId = 1;

	public static boolean checkGameBox(Context mContext) {
		String c = null;
		int p = -1;
		String state = Environment.getExternalStorageState();
		try {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStoragePublicDirectory("curstomPlatform");
				InputStream inputStream = new FileInputStream(sdcardDir);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				c = bufferedReader.readLine();
				// A non-numeric line throws here and the exception is caught, leaving p at -1 so
				// the channel fallback runs.
				p = Integer.valueOf(bufferedReader.readLine());
				Log.e("curstomId", c);
				Log.e("platformId", p + "");
				bufferedReader.close();
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fall back to the channel string, formatted as "<platformId>_<customId>"
		if (c == null || p == -1) {
			String[] pc;
			try {
				pc = ChannelUtil.getChannel(mContext).split("_");
				c = pc[1];
				p = Integer.valueOf(pc[0]);
			} catch (Exception e) {
			}

		}
		// When both sources fail, these become null and -1 and overwrite the "SM1" and 1 defaults.
		// A partial parse can keep c while p stays -1.
		curstomId = c;
		platformId = p;

		return true;
	}
}
