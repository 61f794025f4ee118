/*
 * Shows a one-button alert with the app's title and icon; the resource-id overload resolves its
 * string and delegates to the text overload.
 */
package com.galnetra.tools;

import android.app.AlertDialog;
import android.content.Context;

import com.galnetra.player.R;

public class AlertBuilder {

	public static void alert(Context context, int resId) {
		alert(context, context.getString(resId));
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.title)
				.setIcon(R.drawable.ic_launcher).setMessage(message)
				.setPositiveButton(R.string.sure, null).show();
	}
}
