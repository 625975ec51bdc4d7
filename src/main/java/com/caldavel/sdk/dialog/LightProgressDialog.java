/*
 * Builds an indeterminate loading dialog that shows a message, and picks its form by API level.
 * Above Froyo it returns a spinner ProgressDialog whose spinner drawable comes from LognImageUtil;
 * from API 14 that dialog uses the Holo light theme. On Froyo and older it inflates a layout
 * holding a text view into a plain LightAlertDialog instead.
 */
package com.caldavel.sdk.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldavel.sdk.utils.LognImageUtil;
import com.caldavel.sdk.utils.ResourceUtils;

public class LightProgressDialog extends ProgressDialog {
	
	public static AlertDialog create(Context context, int resid) {
		// Resolves the string resource and delegates to the CharSequence overload.
		return create(context, context.getResources().getString(resid));
	}

	public static AlertDialog create(Context context, CharSequence message) {
		AlertDialog dialog = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ProgressDialog progressdialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new LightProgressDialog(context, message)
					: new ProgressDialog(context);
			progressdialog.setMessage(message);
			progressdialog.setIndeterminate(true);
			progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Drawable d = context.getResources().getDrawable(LognImageUtil.getProgressLogn());
			progressdialog.setIndeterminateDrawable(d);
			dialog = progressdialog;
		} else {
			dialog = LightAlertDialog.create(context);
			View v = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("qp_progress_dialog"), null);
			TextView loading = (TextView) v.findViewById(ResourceUtils.getId("tv_loading"));
			loading.setText(message);
			dialog.setView(v);
		}
		return dialog;
	}

    @SuppressWarnings("deprecation")
	private LightProgressDialog(Context context, CharSequence message) {
		// Only sets the theme; create applies the message, spinner style and drawable after
		// construction.
		super(context, THEME_HOLO_LIGHT);
	}

}
