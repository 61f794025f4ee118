/*
 * Settings screen shown as a full-screen landscape list of eleven entries, each pairing a title
 * with a description line. On creation, stored settings are loaded as named Value objects with
 * defaults, the stored brightness is passed to PlayRegulate, and the title and content arrays feed
 * ListViewAdapter. onResume rewrites entry 0 to match the login state. Tapping an entry is
 * dispatched by position to a dialog, another activity, an update check, or finishing with a
 * result code. Dialogs stage choices in fields and save them on confirm, except brightness, the
 * sensor box, the default view and the tip options, which save at once. Cache clearing and the
 * update check run on threads and report back through handler, which shows and dismisses the
 * shared progress dialog pd.
 */
package com.galnetra.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetra.business.AppUpdate;
import com.galnetra.business.UpdateControl;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.AlertBuilder;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.PlayRegulate;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.Value;
import com.galnetra.tools.WifiState;
import com.galnetra.widget.TipDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Setup extends ListActivity {

	/**
	 * Shared by cache clearing and the update check: created when handler receives SHOWPD,
	 * dismissed by every other message it handles.
	 */
	private ProgressDialog pd;

	/**
	 * Database from DateBase; here it is used only to empty t_movie_latest when the cache is
	 * cleared.
	 */
	private SQLiteDatabase db;

	private Resources res;
	private ListView lv_setup;
	/**
	 * Parallel to contents and indexed by list position; the adapter reads both arrays whenever it
	 * draws a row, so they must keep the same length.
	 */
	private String[] titles;
	private String[] contents;
	private ListViewAdapter listViewAdapter;
	private float alpha = 0.8f;// 亮度值
	private float contrast = 0;// 对比度
	/**
	 * Menu duration as stored, which is the bar's progress plus one, so progress 0 means 1.
	 */
	private int menudur = 1;

	/**
	 * Holds a bar position (1, 3 or 5) while the text dialog is open, and an IDatas.Text constant
	 * when loaded or saved.
	 */
	private int textsize = 1;
	/**
	 * Stored caption offset; its bar shows outin + 9, so bar positions 1 to 17 map to -8 to 8.
	 */
	private int outin = -1;
	private SeekBar seekbar_set_alpha;
	private SeekBar seekbar_set_contrast;
	private SeekBar seekbar_set_menudur;

	private SeekBar seekbar_set_textsize;

	private SeekBar seekbar_set_outin;
	private CheckBox cb_filp_mute;
	/**
	 * Each Value is bound to a persistent key by initDateValue; get reads the stored setting and
	 * set writes it.
	 */
	private Value<Float> setup_brightness;
	private Value<Float> setup_contrast;
	private Value<Integer> setup_menudur;
	private Value<Integer> setup_textsize;
	private Value<Integer> setup_outin;
	private Value<Integer> setup_captionDelay;
	private Value<String> setup_font;
	private Value<Integer> setup_sysPlayPri;
	private Value<String> setup_tohint;
	private Value<String> setup_inwhich;
	private Value<String> setup_hishint;
	private Value<String> subtitiles_hint;
	private Value<String> setup_playPositionhint;
	private Value<String> setup_sensor;

	/**
	 * Display names of the system font files, filled each time the font dialog opens;
	 * ChangeFontListener indexes it by the chosen row.
	 */
	private String[] fonts = null;
	/**
	 * Stays null until a font row is tapped, and SureFontOnclickListener saves nothing while it is
	 * null.
	 */
	private String font;

	private int delay;
	/**
	 * Choice staged by the priority dialog; it is written to setup_sysPlayPri only when that
	 * dialog is confirmed.
	 */
	private int sysPlayPri=IDatas.SysPlayPri.TRUE;

	UpdateControl uc;

	/**
	 * Built on the first tap of the about entry and shown again on later taps.
	 */
	private AlertDialog aboutDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.setup);


		initData();

	}

	private void initData() {
		// Must run first: the next line reads setup_brightness, which initDateValue creates.
		initDateValue();
		PlayRegulate.setBrightness(this, setup_brightness.get());
		res = getResources();
		lv_setup = this.getListView();
		uc = new UpdateControl();
		// The order of these titles fixes the positions handled in onListItemClick; reordering one
		// needs the same change in contents and in that switch.
		titles = new String[] { res.getString(R.string.logincnliti),
				res.getString(R.string.videoSetup),
				res.getString(R.string.setScanPath),
				res.getString(R.string.textSetup),
				res.getString(R.string.setdefault),
				res.getString(R.string.settohint),
				res.getString(R.string.setupdown),
				res.getString(R.string.clearCache),
				res.getString(R.string.upgradesoft),
				res.getString(R.string.backsendmsg),
				res.getString(R.string.about) };

		// The version text is appended to the upgrade entry's description and is the whole
		// description of the about entry.
		String version=getResources().getString(R.string.versioncontent)+AppUpdate.getVerName(this);
		contents = new String[] { res.getString(R.string.logincnliticontent),
				res.getString(R.string.videoSetupContent),
				res.getString(R.string.scanPathSetup),
				res.getString(R.string.textSetupContent),
				res.getString(R.string.defaultcontent),
				res.getString(R.string.settohintcontent),
				res.getString(R.string.setupdowncontent),
				res.getString(R.string.clearCacheContent),
						res.getString(R.string.upgradesoftcontent)
								+ version,
						res.getString(R.string.backsendmsgcontent),
						version
				};
		
		listViewAdapter = new ListViewAdapter(this);
		lv_setup.setAdapter(listViewAdapter);
	}

	private void initDateValue() {
		// Init must run before getDb returns the database.
		DateBase.Init(this);
		db = DateBase.getDb();
		
		// Each newValue pairs a key with the default used when nothing is stored; the
		// playback-position hint uses the key "setup_playPos" and takes "yes", "no" or "tip".
		setup_brightness = Value.newValue("setup_brightness", 0.8f);
		setup_contrast = Value.newValue("setup_contrast", 1.0f);
		setup_menudur = Value.newValue("setup_menudur", 2);
		setup_textsize = Value.newValue("setup_textsize", IDatas.Text.NORMAL);
		setup_outin = Value.newValue("setup_outin", 4);
		setup_captionDelay = Value.newValue("setup_captionDelay", 0);
		setup_font = Value.newValue("setup_font", "DroidSansFallback.ttf");
		setup_sysPlayPri = Value.newValue("setup_sysPlayPri", IDatas.SysPlayPri.TRUE);
		setup_inwhich = Value.newValue("setup_inwhich", "loc");// 默认到本地，net到网络图
		setup_tohint = Value.newValue("setup_tohint", "yes");// 是否开启操作提示
		setup_hishint = Value.newValue("setup_hishint", "yes");
		subtitiles_hint = Value.newValue("subtitiles_hint", "yes");// 是否开启字幕提示
		setup_playPositionhint = Value.newValue("setup_playPos", "tip");// 是否开启记忆播放位置提示
		setup_sensor = Value.newValue("setup_sensor", "yes");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 111 is passed to this screen's caller and closes it; any other result,
		// including from FolderBrowser, is ignored.
		if (resultCode == 111) {// 扫描路径完成
			setResult(111);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Entry 0 is recomputed on every resume, so coming back from login shows the user name,
		// e.g. "<name> " followed by the logged-in text.
		if (LoginAct.isLogin()) {
			titles[0] = res.getString(R.string.quitlogin);
			contents[0] = LoginAct.getUsername() + " "
					+ res.getString(R.string.logined);
		} else {
			titles[0] = res.getString(R.string.logincnliti);
			contents[0] = res.getString(R.string.logincnliticontent);
		}
		if(listViewAdapter!=null){
			listViewAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch (position) {
		case 0:
			// Entry 0 toggles: it starts login when logged out, otherwise it logs out and resets
			// its title and description right away instead of waiting for onResume.
			if (!LoginAct.isLogin()) {
				LoginAct.login(this);
			} else  {
				LoginAct.quit(this);
				titles[0] = res.getString(R.string.logincnliti);
				contents[0] = res.getString(R.string.logincnliticontent);
				if(listViewAdapter!=null){
					listViewAdapter.notifyDataSetChanged();
				}
			}

			break;
		case 1:
			setVideo();
			break;
		case 2:
			// Opened with isJustFolder set to true and request code 1; what it returns reaches
			// onActivityResult.
			Intent intent = new Intent();
			intent.putExtra("isJustFolder", true);
			intent.setClass(this, FolderBrowser.class);
			startActivityForResult(intent, 1);
			break;
		case 3:
			setVideoText();
			break;
		case 4:
			setDefault();
			break;
		case 5:
			setTipShow();
			break;
		case 6:
			setDownload();
			break;
		case 7:
			delCache();
			break;
		case 8:
			update();
			break;
		case 9:

				startActivity(new Intent(this,Feedback.class));
			
			break;
		case 10: {
			if (aboutDialog == null) {
				aboutDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(
								getResources().getString(R.string.app_name))
						.setMessage(R.string.aboutStr)
						.setNegativeButton(
								getResources().getString(R.string.sure), null)
						.create();
			}
			aboutDialog.show();
		}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Preselects row 0 when the stored priority is TRUE and row 1 otherwise; taps only stage
	 * sysPlayPri, and the confirm listener saves it, so Cancel leaves the stored value as it was.
	 */
	private void setPri() {
		sysPlayPri = setup_sysPlayPri.get();
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.sysPlayPriSetup).setIcon(R.drawable.ic_launcher);
		ab.setSingleChoiceItems(R.array.setprio, sysPlayPri == IDatas.SysPlayPri.TRUE ? 0 : 1,
				new ChangeSysPlayPriListener());
		ab.setPositiveButton(R.string.sure, new SurePriOnclickListener());
		ab.setNegativeButton(R.string.cancel, null);
		ab.create().show();

	}

	private void setDefault() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.setdefault).setIcon(R.drawable.ic_launcher);
		// A tap saves at once: row 0 stores "loc", row 1 stores "net", and any other row changes
		// nothing.
		adb.setItems(R.array.defaultto, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					setup_inwhich.set("loc");
					
					break;
				case 1:
					setup_inwhich.set("net");
					break;
				}
			}
		});
		adb.create().show();
	}

	private void update() {
		WifiState wifiState = new WifiState(this);
		// The check only starts when WifiState reports a connection; it runs on its own thread and
		// reports through handler.
		if (wifiState.isConnected()) {
			new Thread(new CheckNetThread()).start();
		} else {
			AlertBuilder.alert(this, R.string.nonetnet);

		}

	}

	/**
	 * Maps "no" to 0 and anything else, including null, to 1, matching the row order of the tip
	 * dialog's yes/no groups.
	 */
	private int judgeIs(String str) {
		if ("no".equals(str)) {
			return 0;
		} else {
			return 1;
		}
	}

	private void setTipShow() {
		// One preselected row per tip group: groups 0 to 2 use judgeIs, group 3 maps "yes" to 0,
		// "no" to 1 and any other value, such as "tip", to 2.
		int[] choices = new int[4];
		choices[0] = judgeIs(setup_tohint.get());
		choices[1] = judgeIs(setup_hishint.get());
		choices[2] = judgeIs(subtitiles_hint.get());
		String playHint = setup_playPositionhint.get();
		if (playHint.equals("yes")) {
			choices[3] = 0;
		} else if (playHint.equals("no")) {
			choices[3] = 1;
		} else {
			choices[3] = 2;
		}
		TipDialogBuilder build = new TipDialogBuilder(this);
		build.setTitle(R.string.settohint);
		build.setIcon(R.drawable.ic_launcher);
		String[] parent = getResources().getStringArray(R.array.arraytohint);
		// One entry per parent: only the last parent gets the arrayseek rows and the others get
		// null; the indexed add at parent.length - 1 equals the list size at that point, so it
		// appends, e.g. four parents give [null, null, null, seek rows].
		List<String[]> child = new ArrayList<String[]>(parent.length);
		for (int i = 0; i < parent.length; i++) {
			if (i == parent.length - 1) {
				child.add(parent.length - 1, getResources().getStringArray(
						R.array.arrayseek));
			} else {
				child.add(null);
			}
		}
		build.setItemClick(new TipDialogBuilder.OnItemClick() {

			// Inverse of judgeIs: row 0 gives "no" and any other row gives "yes".
			private String getIsChecked(int currChecked) {
				return currChecked == 0 ? "no" : "yes";
			}

			@Override
			public void onItemClick(int parent, int child) {
				switch (parent) {
				case 0:
					setup_tohint.set(getIsChecked(child));
					break;
				case 1:
					setup_hishint.set(getIsChecked(child));
					break;
				case 2:
					subtitiles_hint.set(getIsChecked(child));
					break;
				case 3:
					String s;
					// Row 0 gives "yes", row 1 "no", any other "tip", matching how choices[3] was
					// derived.
					switch (child) {
					case 0:
						s = "yes";
						break;
					case 1:
						s = "no";
						break;
					default:
						s = "tip";
					}
					setup_playPositionhint.set(s);
					break;
				}
			}
		});
		build.setPositiveButton(R.string.sure, null);
		build.setData(parent, child, choices);
		build.create().show();
	}

	/**
	 * Returns result code 222 to the caller and closes this screen.
	 */
	public void setDownload() {
		setResult(222);
		finish();
	}

	private void delCache() {

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setIcon(R.drawable.ic_launcher).setTitle(R.string.title)
				.setMessage(R.string.sureClearCache);
		ab.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sent with arg1 0, so handler falls back to the ClearingCache text.
				handler.sendEmptyMessage(IDatas.Messages.SHOWPD);
				new Thread() {
					public void run() {
						// Files are deleted only while external storage is mounted; otherwise
						// NOSDCARD is posted, and either message dismisses the progress dialog.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File sdFile = Environment
									.getExternalStorageDirectory();
							String sdpath = sdFile.getAbsolutePath() + File.separator;
							// Subtitle files are cleared from the srt folder, then image and .tmp
							// files from the tmp folder.
							deleteFiles(sdpath + "3dvplayer" + File.separator
									+ "srt", "str");
							deleteFiles(sdpath + "3dvplayer/tmp", "tmp");
							handler.sendEmptyMessage(IDatas.Messages.CLEAR_FINISHED);
						} else {

							handler.sendEmptyMessage(IDatas.Messages.NOSDCARD);
						}

						// The table is emptied whether or not storage was mounted, and a failure
						// here is ignored.
						try {
							db.delete("t_movie_latest", null, null);
						} catch (Exception e) {

						}
					};
				}.start();

			}
		});
		ab.setNegativeButton(R.string.cancel, null);
		ab.show();
	}

	/**
	 * Deletes only regular files directly in path, without entering subfolders; type "str" selects
	 * names ending in .srt, any other type selects image and .tmp suffixes, all compared in lower
	 * case, e.g. "A.SRT" goes with "str". A missing path returns without doing anything, and
	 * exceptions are printed.
	 */
	private void deleteFiles(String path, String type) {

		try {
			File file = new File(path);
			if (!file.exists()) {
				return;
			}

			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				String lowName = files[i].getName().toLowerCase();
				if (files[i].isFile()) {

					if (type.equals("str")) {
						if (files[i].getName().toLowerCase().endsWith(".srt")) {
							files[i].delete();
						}
					} else {
						if (lowName.endsWith(".jpg")
								|| lowName.endsWith(".jpeg")
								|| lowName.endsWith(".bmp")
								|| lowName.endsWith(".png")
								|| lowName.endsWith(".gif")
								|| lowName.endsWith(".tmp")) {
							files[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 字幕设置
	 */
	private void setVideoText() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.textSetup).setIcon(R.drawable.ic_launcher);
		adb.setItems(R.array.settext, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Row preselected in the font list; it stays 0 when no name matches or the
					// listing throws.
					int fontnow = 0;
					try {
						File file = new File("/system/fonts");
						File[] files = file.listFiles();
						fonts = new String[files.length];
						ArrayList<String> fontlist = new ArrayList<String>();
						for (int i = 0; i < files.length; i++) {
							fontlist.add(files[i].getName());
						}
						// Fonts are listed by sorted file name; a ".ttf" suffix is removed for
						// display, and the stored font matches with or without it. If no entry
						// equals the stored font, entry 0 is preselected.
						Collections.sort(fontlist);
						for (int i = 0; i < fontlist.size(); i++) {
							fonts[i] = fontlist.get(i);
						}
						if (fonts != null && fonts.length > 0) {
							String fontname = null;
							for (int i = 0; i < fonts.length; i++) {
								fontname = fonts[i];
								if (fontname.endsWith(".ttf")) {
									fonts[i] = fontname.substring(0,
											fontname.lastIndexOf("."));
								}
								if (fonts[i].equals(setup_font.get()) || fontname.equals(setup_font.get())) {
									fontnow = i;
								}
							}
						}
					} catch (Exception e) {
						PrintUtils.print(e);
					}

					AlertDialog.Builder abfont = new AlertDialog.Builder(
							Setup.this);
					abfont.setTitle(R.string.fontSetup).setIcon(
							R.drawable.ic_launcher);

					// ChangeFontListener only records the tapped row; SureFontOnclickListener
					// saves it on confirm.
					abfont.setSingleChoiceItems(fonts, fontnow,
							new ChangeFontListener());
					abfont.setPositiveButton(R.string.sure,
							new SureFontOnclickListener());
					abfont.setNegativeButton(R.string.cancel, null);
					abfont.create().show();
					break;
				case 1:

					LayoutInflater inflater = LayoutInflater
							.from(Setup.this);
					View view = inflater.inflate(R.layout.settextdelay, null);
					ImageButton btn_mulus = (ImageButton) view
							.findViewById(R.id.btn_mulus);
					ImageButton btn_plus = (ImageButton) view
							.findViewById(R.id.btn_plus);
					// Final so the plus, minus and confirm listeners can read and rewrite the same
					// field.
					final EditText et_delay = (EditText) view
							.findViewById(R.id.et_delay);
					// The field starts at the stored delay; the buttons change only the field, and
					// the stored value changes only on confirm.
					delay = setup_captionDelay.get();
					et_delay.setText("" + delay);
					btn_mulus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String tempStr = et_delay.getText().toString();
							// A field without a number counts as 0; each tap moves the delay by
							// 500, e.g. "1000" becomes 500 with minus or 1500 with plus.
							if (tempStr == null || !tempStr.trim().matches("-?\\d{1,9}")) {
								tempStr = "0";
							}
							delay = Integer.valueOf(tempStr.trim()) - 500;
							et_delay.setText("" + delay);
						}
					});
					btn_plus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String tempStr = et_delay.getText().toString();
							// Same parsing and fallback as the minus button, stepping up instead.
							if (tempStr == null || !tempStr.trim().matches("-?\\d{1,9}")) {
								tempStr = "0";
							}
							delay = Integer.valueOf(tempStr.trim()) + 500;
							et_delay.setText("" + delay);
						}
					});

					AlertDialog.Builder adb = new AlertDialog.Builder(
							Setup.this);
					adb.setTitle(R.string.setdelayloc).setIcon(
							R.drawable.ic_launcher);
					adb.setView(view);
					adb.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Stores the field's value; a field without a number counts as 0.
									String tempStr = et_delay.getText().toString().trim();
									delay = tempStr.matches("-?\\d{1,9}") ? Integer.valueOf(tempStr) : 0;
									setup_captionDelay.set(delay);
								}

							});
					adb.setNegativeButton(R.string.cancel, null);
					adb.create().show();

					break;
				case 2:

					LayoutInflater inflater2 = LayoutInflater.from(Setup.this);
					View view2 = inflater2.inflate(R.layout.settext, null);
					seekbar_set_textsize = (SeekBar) view2
							.findViewById(R.id.seekbar_set_textsize);
					seekbar_set_outin = (SeekBar) view2
							.findViewById(R.id.seekbar_set_outin);

					// Stored size constants become bar positions MIN→1, NORMAL→3, MAX→5; the
					// offset is shifted by 9, e.g. the default 4 shows as 13.
					textsize = setup_textsize.get();
					outin = setup_outin.get();
					if (textsize == IDatas.Text.MIN) {
						textsize = 1;
					} else if (textsize == IDatas.Text.NORMAL) {
						textsize = 3;
					} else if (textsize == IDatas.Text.MAX) {
						textsize = 5;
					}

					seekbar_set_textsize.setProgress(textsize);
					seekbar_set_outin.setProgress(outin + 9);
					SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// User drags snap to fixed steps: size to 1, 3 or 5 (4 becomes 5, 2
							// becomes 3), offset to odd values 1 to 17 (12 becomes 11); the
							// setProgress calls come back with fromUser false, so they do not snap
							// again.
							if (seekBar == seekbar_set_textsize && fromUser) {
								if (progress > 3) {
									progress = 5;
								} else if (progress > 1) {
									progress = 3;
								} else {
									progress = 1;
								}
								seekbar_set_textsize.setProgress(progress);
							} else if (seekBar == seekbar_set_outin && fromUser) {
								if (progress > 16) {
									progress = 17;
								} else if (progress > 14) {
									progress = 15;
								} else if (progress > 12) {
									progress = 13;
								} else if (progress > 10) {
									progress = 11;
								} else if (progress > 8) {
									progress = 9;
								} else if (progress > 6) {
									progress = 7;
								} else if (progress > 4) {
									progress = 5;
								} else if (progress > 2) {
									progress = 3;
								} else {
									progress = 1;
								}
								seekbar_set_outin.setProgress(progress);
							}
						}
					};
					seekbar_set_textsize
							.setOnSeekBarChangeListener(onSeekBarChangeListener);
					seekbar_set_outin
							.setOnSeekBarChangeListener(onSeekBarChangeListener);
					AlertDialog.Builder ab = new AlertDialog.Builder(Setup.this);
					ab.setTitle(R.string.textSetup).setIcon(
							R.drawable.ic_launcher);
					ab.setView(view2);
					ab.setPositiveButton(R.string.sure,
							new SureTextOnclickListener());
					ab.setNegativeButton(R.string.cancel, null);

					ab.create().show();
					break;
				}
			}
		});
		adb.setNegativeButton(R.string.cancel, null);
		adb.create().show();
	}

	/**
	 * 设置视频
	 */
	private void setVideo() {
		// Staged values are loaded from storage each time the dialog opens, so an earlier Cancel
		// does not carry over.
		View view = LayoutInflater.from(this).inflate(R.layout.setalpha, null);
		seekbar_set_alpha = (SeekBar) view.findViewById(R.id.seekbar_set_alpha);
		TextView tv_value_alpha = (TextView) view.findViewById(R.id.tv_value_alpha);
		seekbar_set_contrast = (SeekBar) view.findViewById(R.id.seekbar_set_contrast);
		TextView tv_value_contrast = (TextView) view.findViewById(R.id.tv_value_contrast);
		seekbar_set_menudur = (SeekBar) view.findViewById(R.id.seekbar_set_menudur);
		cb_filp_mute = (CheckBox) view.findViewById(R.id.filp_mute);
		// The box shows whether setup_sensor is "yes"; toggling it saves at once, whatever button
		// later closes the dialog.
		cb_filp_mute.setChecked(setup_sensor.get().equals("yes"));
		cb_filp_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cb_filp_mute.isChecked()) {
					setup_sensor.set("yes");
				} else {
					setup_sensor.set("no");
				}
			}
		});
		// Tapping anywhere on the row flips the box, which fires the listener above and saves.
		view.findViewById(R.id.filp_mute_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cb_filp_mute.setChecked(!cb_filp_mute.isChecked());
					}
				});
		alpha = setup_brightness.get();
		contrast = setup_contrast.get();
		menudur = setup_menudur.get();
		// Bars are set from stored fractions of their maximum, e.g. with a maximum of 100,
		// contrast 1.0 gives 100 and brightness 0.8 gives 80; menu duration 2 gives progress 1.
		seekbar_set_contrast.setProgress((int) (seekbar_set_contrast.getMax() * contrast));
		seekbar_set_menudur.setProgress(menudur - 1);
		seekbar_set_alpha.setProgress((int) (seekbar_set_alpha.getMax() * alpha));
		tv_value_contrast.setText(String.valueOf((int) (seekbar_set_contrast.getMax() * contrast)));
		tv_value_alpha.setText(String.valueOf((int) (seekbar_set_alpha.getMax() * alpha)));
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Brightness is saved and applied on every user move; contrast and menu duration
				// are only staged for the confirm button.
				if (seekBar.equals(seekbar_set_alpha) && fromUser) {
					tv_value_alpha.setText(String.valueOf(progress));
					alpha = progress
							/ Float.parseFloat(String.valueOf(seekbar_set_alpha
									.getMax()));
					// Below 10% the bar is pushed back to 10% of the maximum, and alpha and the shown
					// value with it. That programmatic change arrives with fromUser false, so this
					// step neither saves nor applies brightness.
					if (alpha < 0.1) {
						alpha = 0.1f;
						seekbar_set_alpha
								.setProgress((int) (seekbar_set_alpha.getMax() * 0.1));
						tv_value_alpha.setText(String.valueOf(seekbar_set_alpha.getProgress()));
					} else {
						setup_brightness.set(alpha);
						PlayRegulate.setBrightness(Setup.this,
								setup_brightness.get());

					}
				} else if (seekBar.equals(seekbar_set_contrast) && fromUser) {
					tv_value_contrast.setText(String.valueOf(progress));
					// Contrast is kept as a fraction of the bar's maximum, e.g. 50 of 100 gives
					// 0.5.
					contrast = progress
							/ Float.parseFloat(String
									.valueOf(seekbar_set_contrast.getMax()));
				} else if (seekBar.equals(seekbar_set_menudur) && fromUser) {
					menudur = progress + 1;
				}
			}
		};
		seekbar_set_alpha.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_set_contrast.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_set_menudur.setOnSeekBarChangeListener(onSeekBarChangeListener);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.videoSetup).setIcon(R.drawable.ic_launcher);
		ab.setView(view);
		ab.setPositiveButton(R.string.sure, new SureAlphaOnclickListener());
		// Cancel drops staged contrast and menu duration, but brightness changes made by dragging
		// are already saved.
		ab.setNegativeButton(R.string.cancel, null);
		ab.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; the method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	/**
	 * 监听变更播放优先级的单选对话框
	 */
	private class ChangeSysPlayPriListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Row 0 stages TRUE, row 1 stages FALSE.
			switch (which) {
			case 0:
				sysPlayPri = IDatas.SysPlayPri.TRUE;
				break;
			case 1:
				sysPlayPri = IDatas.SysPlayPri.FALSE;
				break;

			}
		}

	}
	
	/**
	 * 监听变更字体的对话框
	 */
	private class ChangeFontListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Takes the display name, which has any .ttf suffix removed, so that is the form
			// saved; the match when the font list opens accepts either form.
			font = fonts[which];
		}
	}

	/**
	 * 确定按钮 --字体
	 */
	private class SureFontOnclickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (font!=null) {
				setup_font.set(font);
			}
		}
	}

	private class SureAlphaOnclickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Saves all three staged values and passes the saved brightness to PlayRegulate again.
			setup_contrast.set(contrast);
			setup_menudur.set(menudur);
			setup_brightness.set(alpha);
			PlayRegulate.setBrightness(Setup.this, setup_brightness.get());
		}
	}
	
	private class SureTextOnclickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Bar positions 1, 3 and 5 become MIN, NORMAL and MAX; the offset is shifted back,
			// e.g. bar 13 saves 4.
			textsize = seekbar_set_textsize.getProgress();
			if (textsize == 1) {
				textsize = IDatas.Text.MIN;
			} else if (textsize == 3) {
				textsize = IDatas.Text.NORMAL;
			} else if (textsize == 5) {
				textsize = IDatas.Text.MAX;
			}
			outin = seekbar_set_outin.getProgress() - 9;
			setup_textsize.set(textsize);
			setup_outin.set(outin);
		}
	}

	private class SurePriOnclickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// On two specific device models a FALSE choice is refused: an alert is shown and TRUE
			// is saved instead.
			if ((Build.MODEL.equals("P8502") || (Build.MODEL.equals("P70a")))
					&& sysPlayPri == IDatas.SysPlayPri.FALSE) {
				AlertBuilder.alert(Setup.this, R.string.sysplaypri);
				sysPlayPri = IDatas.SysPlayPri.TRUE;
			}

			setup_sysPlayPri.set(sysPlayPri);

		}

	}
	
	/**
	 * Shows one row per titles entry, inflating a new row for each call and filling it from titles
	 * and contents at that position.
	 */
	private class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.lv_setup_item, null);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_setup_title);
			TextView tv_content = (TextView) v
					.findViewById(R.id.tv_setup_content);
			tv_title.setText(titles[position]);
			tv_content.setText(contents[position]);

			return v;
		}

	}

	/**
	 * Runs off the main thread; the only work it hands to handler is posting messages.
	 */
	private class CheckNetThread implements Runnable {
		@Override
		public void run() {
			// Message 18 with its own text shows the progress dialog for the update check. The
			// result of checkUpdate is posted as the message code.
			handler.obtainMessage(IDatas.Messages.SHOWPD, R.string.getingNetData, 0).sendToTarget();
			AppUpdate update = new AppUpdate(Setup.this);
			// The code returned by checkUpdate becomes the message code: UPGRADE, NOUPGRADE and
			// GETNETVERSIONFAILURE each get their own reply, and any other code only dismisses the
			// dialog.
			handler.sendEmptyMessage(update.checkUpdate(true));
		}
	}

	/**
	 * Created while the activity is constructed, so its messages run on the thread that built the
	 * activity, where the dialogs can be shown.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDatas.Messages.CLEAR_FINISHED:
				pdDismiss();
				AlertBuilder.alert(Setup.this, R.string.clearCacheFinished);

				break;
			case IDatas.Messages.SHOWPD:
				// arg1 chooses the message text and 0 falls back to ClearingCache; the dialog is
				// indeterminate and cannot be cancelled by the user.
				pd = ProgressDialog.show(
						Setup.this,
						getResources().getString(R.string.title),
						getResources().getString(msg.arg1 != 0 ? msg.arg1 : R.string.ClearingCache),
						true, false);
				break;
			case IDatas.Messages.NOSDCARD:
				pdDismiss();
				AlertBuilder.alert(Setup.this, R.string.nosdcard);
				break;
			case IDatas.Messages.UPGRADE:
				pdDismiss();
				uc.showUpgradeMsg(Setup.this);
				break;
			case IDatas.Messages.NOUPGRADE:
				pdDismiss();
				uc.showNoUpgradeMsg(Setup.this);
				break;
			case IDatas.Messages.GETNETVERSIONFAILURE:
				pdDismiss();
				AlertBuilder.alert(Setup.this, R.string.failureGetNewVersion);
				break;

			default:
				pdDismiss();
				break;
			}
		};

		// Errors are swallowed, including when no progress dialog has been shown yet and pd is
		// still null.
		private void pdDismiss() {
			try {
				pd.dismiss();
			} catch (Exception e) {

			}
		};
	};

}
