/*
 * Shows the two upgrade dialogs: one offers a new version, built from the AppUpdate version names
 * and release notes, and the other says the current version needs no update. Both read AppUpdate's
 * static fields, so those must be filled before either is called.
 */
package com.galnetra.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galnetra.player.R;

public class UpdateControl{

	//提示有新版本,下载
	public void showUpgradeMsg(final Activity activity){

		// The first line holds both version names. The notes label, the notes text and the upgrade
		// prompt follow on separate lines.
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getResources().getString(R.string.currentVersion));//当前的版本
		sb.append(AppUpdate.verName);
		sb.append((activity.getResources().getString(R.string.newversion)));
		sb.append(AppUpdate.newVerName + "\n");
		sb.append(activity.getResources().getString(R.string.newtext) + "\n"+AppUpdate.newVerText + "\n");//新版本介绍
		sb.append(activity.getResources().getString(R.string.toupgrade));

		new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.upgradesoft)).setIcon(R.drawable.ic_launcher)
				.setMessage(sb.toString())
				.setPositiveButton(activity.getResources().getString(R.string.upgradenow), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("https://www.vendor.example/attachment/player.apk");
						// ACTION_VIEW hands the download address to whatever app handles it. The
						// negative button has no listener and only closes the dialog.
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					}
				}).setNegativeButton(activity.getResources().getString(R.string.nottoupgrade), null).show();
	}
	
	//提示没有新版本
	public void showNoUpgradeMsg(Context ctx) {
		StringBuffer sb = new StringBuffer();
		sb.append(ctx.getResources().getString(R.string.currentVersion));
		sb.append(AppUpdate.verName);
		sb.append(",\n" + ctx.getResources().getString(R.string.noneedup));
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		AlertDialog dialog = builder
				.setIcon(R.drawable.ic_launcher)
				.setTitle(ctx.getResources().getString(R.string.upgradesoft))
				.setMessage(sb.toString())
				.setNegativeButton(ctx.getResources().getString(R.string.sure),

				null).create();
		dialog.show();

	}

}
