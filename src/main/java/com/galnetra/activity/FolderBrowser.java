/*
 * Lets the user browse folders, starting from the saved scan path, and choose whether subfolders
 * are scanned. The choice is held in isScanSub and is written to the scanpath and scansub settings
 * only when the scan button code arrives, so cancelling leaves both settings unchanged.
 */
package com.galnetra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnetra.player.R;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.Value;
import com.galnetra.widget.FileBrowser;

/**
 * Picks the folder to scan and whether to scan its subfolders. "Scan this folder" stores them in
 * the settings "scanpath" and "scansub" ("true"/"false") and returns result 111.
 */
public class FolderBrowser extends Activity {
	private FileBrowser browser;
	private ImageView iv_scansub;
	private Value<String> scanpath;
	private Value<String> scansub;
	/**
	 * Working copy of the subfolder choice, read from the stored text. Any stored value other than
	 * exactly "true" reads as false.
	 */
	private boolean isScanSub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folderbrowser);
		DateBase.Init(getApplicationContext());
		scanpath = Value.newValue("scanpath", "/mnt");
		scansub = Value.newValue("scansub", "true");
		isScanSub = "true".equals(scansub.get());
		iv_scansub = (ImageView) findViewById(R.id.iv_scansub);
		iv_scansub.setImageResource(isScanSub ? R.drawable.subscan : R.drawable.nosubscan);
		findViewById(R.id.layout_chosesubscan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item 0 of the scanSub array means scan subfolders and item 1 means do not. The
				// preselected item follows the current choice.
				new AlertDialog.Builder(FolderBrowser.this).setTitle(R.string.choseScanSub)
						.setSingleChoiceItems(R.array.scanSub, isScanSub ? 0 : 1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										isScanSub = which == 0;
										iv_scansub.setImageResource(isScanSub ? R.drawable.subscan
												: R.drawable.nosubscan);
										dialog.dismiss();
									}
								}).show();
			}
		});
		// The same flag is passed to show and to every openFolder call, so the listing mode stays
		// fixed while browsing. It defaults to true when the extra is absent.
		final boolean justFolder = getIntent().getBooleanExtra("isJustFolder", true);
		browser = (FileBrowser) findViewById(R.id.Folderbrowser);
		browser.show(scanpath.get(), justFolder);
		browser.setOnClickListener(new FileBrowser.OnClickListener() {
			@Override
			public void onlistViewclick(int position) {
				browser.openFolder(browser.getfilepath(position), justFolder);
			}

			@Override
			public void onbtnClick(int code) {
				// The button codes are 100000 (save and return 111), 100001 (close with no result
				// set) and 3 (go up one level). Any other code is ignored.
				if (100000 == code) {// scan this folder
					scanpath.set(browser.getcurrentpath());
					// String.valueOf gives "true" or "false", the same texts that onCreate
					// compares against when the screen is next opened.
					scansub.set(String.valueOf(isScanSub));
					setResult(111);
					finish();
				} else if (100001 == code) {
					finish();
				} else if (3 == code) {
					browser.backtoParent();
				}
			}

			@Override
			public void OnScroll(int scrollState) {
			}
		});
	}
}
