/*
 * Creates alert dialogs and dialog builders that use the Holo light theme on API 14 (Ice Cream
 * Sandwich) and later, and the platform default theme on older versions. The dialog and its nested
 * Builder keep their constructors private, so the static create methods are the only way to get an
 * instance.
 */
package com.caldavel.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {

	public static AlertDialog create(Context context) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new LightAlertDialog(context, AlertDialog.THEME_HOLO_LIGHT)
				: new LightAlertDialog(context);
	}

    @SuppressWarnings("deprecation")
	private LightAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	private LightAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		
		public static Builder create(Context context) {
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					: new Builder(context);
		}

        @SuppressWarnings("deprecation")
		private Builder(Context context, int theme) {
			super(context, theme);
		}

		private Builder(Context context) {
			super(context);
		}
	}

}
