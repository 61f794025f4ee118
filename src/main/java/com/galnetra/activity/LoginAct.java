/*
 * Signs in or registers by posting the typed name and password on a worker thread. code() turns
 * the server's reply into a Messages code, and the handler then either stores the sign-in state
 * and moves on through done(), or shows an error text chosen by message(). The static helpers read
 * and write the same three one-row tables through read() and write(), so other screens can query
 * the name and state or sign out. db() runs create-if-missing before every access, so on a fresh
 * install read() finds no row and returns null.
 */
package com.galnetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetra.config.IDatas.Database;
import com.galnetra.config.IDatas.Messages;
import com.galnetra.config.IDatas.ServerMsg;
import com.galnetra.config.IDatas.WebService;
import com.galnetra.player.R;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.NetUtils;
import com.galnetra.tools.PrintUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen (sign in, register, guest, cancel) and the stored sign-in state. The state lives
 * in three one-row tables: t_uid_pwd (uid, username, password; the password only when it is to be
 * remembered), t_is_savepwd (issave "true"/"false") and t_is_logined (islogined "true"/"false").
 * Extras: "yk" (default true) offers the guest button; "target" (class name) and "object"
 * (ArrayList) name the activity started after signing in, or after a guest sign-in. A guest is
 * not signed in: isLogin() stays false.
 */
public class LoginAct extends Activity {
	private EditText et_username;
	private EditText et_password;
	private CheckBox cb_savepwd;
	private TextView tv_info;
	/**
	 * Set by post() just before the request and read by the handler on success. The stored name
	 * and password are therefore the ones actually sent, even if the fields were edited while
	 * waiting.
	 */
	private String username;
	private String password;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Messages.LOGIN_SUCCESS:
			case Messages.REGISTER_SUCCESS:
				// The uid arrives as msg.obj, which is the trimmed reply. The username is always
				// kept, but the password is stored as an empty string when it is not to be
				// remembered.
				boolean save = cb_savepwd.isChecked();
				write(Database.TABLE_UID_PWD, msg.obj, username, save ? password : "");
				write(Database.TABLE_IS_SAVEPWD, String.valueOf(save));
				write(Database.TABLE_IS_LOGINED, "true");
				done(msg.what == Messages.LOGIN_SUCCESS ? R.string.loginsuccesshint
						: R.string.registersuccess);
				break;
			case Messages.GUEST_LOGIN_SUCCESS:
				done(R.string.guestloginsuccess);
				break;
			// Every other code, TIMEOUT included, is an error. Its text is shown in the bottom
			// info line and the screen stays open.
			default:
				tv_info.setText(message(msg.what));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		DateBase.Init(getApplicationContext());
		et_username = (EditText) findViewById(R.id.et_login_username);
		et_password = (EditText) findViewById(R.id.et_login_password);
		cb_savepwd = (CheckBox) findViewById(R.id.iv_savepwd);
		tv_info = (TextView) findViewById(R.id.tv_bottom_info);
		// Both reads return null when the table has no row. In user, index 1 is the username and
		// index 2 the password, following the column order of t_uid_pwd.
		String[] user = read(Database.TABLE_UID_PWD);
		String[] save = read(Database.TABLE_IS_SAVEPWD);
		// The box is ticked only when the stored issave is exactly "true", and only then is the
		// saved password filled in.
		cb_savepwd.setChecked(save != null && "true".equals(save[0]));
		if (user != null) {
			et_username.setText(user[1]);
			if (cb_savepwd.isChecked())
				et_password.setText(user[2]);
		}
		// The guest button is hidden only when "yk" is explicitly false.
		if (!getIntent().getBooleanExtra("yk", true))
			findViewById(R.id.iv_login_guest).setVisibility(View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_login:
					post(false);
					break;
				case R.id.iv_login_regist:
					post(true);
					break;
				case R.id.iv_login_guest:
					// A guest sign-in goes straight to the handler, with no network request and no
					// table written.
					handler.sendEmptyMessage(Messages.GUEST_LOGIN_SUCCESS);
					break;
				case R.id.iv_login_cancel:
					finish();
					break;
				}
			}
		};
		// All four buttons share one listener that switches on the view id.
		for (int id : new int[] { R.id.btn_login, R.id.iv_login_regist, R.id.iv_login_guest,
				R.id.iv_login_cancel })
			findViewById(id).setOnClickListener(listener);
	}

	/**
	 * Posts {username, password} to WEB_LOGIN or WEB_REGISTER on a thread; the reply becomes a
	 * Messages code for the handler, with the uid as obj on success.
	 */
	private void post(final boolean register) {
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString();
		// The username is trimmed but the password is not, so a password made of spaces is sent as
		// typed; only an empty password is refused.
		if (username.length() == 0 || password.length() == 0) {
			tv_info.setText(username.length() == 0 ? R.string.noname : R.string.nopwd);
			return;
		}
		tv_info.setText(R.string.loading);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		new Thread() {
			@Override
			public void run() {
				// The reply is trimmed before matching, so surrounding whitespace or a trailing
				// newline does not stop it from matching.
				String reply = NetUtils.dopost(register ? WebService.WEB_REGISTER
						: WebService.WEB_LOGIN, map).trim();
				// The reply rides along as obj in every case, but the handler uses it only on
				// success, as the uid.
				handler.obtainMessage(code(reply, register), reply).sendToTarget();
			}
		}.start();
	}

	private static int code(String reply, boolean register) {
		// A positive integer without a leading zero, such as "42", is taken as the uid. Replies
		// like "0" or "042" fall through to the error strings.
		if (reply.matches("[1-9][0-9]*"))
			return register ? Messages.REGISTER_SUCCESS : Messages.LOGIN_SUCCESS;
		if (register) {
			switch (reply) {
			case ServerMsg.REGISTER_WRONG_NAME: return Messages.REGISTER_WRONG_NAME;
			case ServerMsg.REGISTER_NO_PERMITED: return Messages.REGISTER_NO_PERMITED;
			case ServerMsg.REGISTER_EXIST_NAME: return Messages.REGISTER_EXIST_NAME;
			case ServerMsg.REGISTER_TEN_MIN: return Messages.REGISTER_TEN_MIN;
			case ServerMsg.REGISTER_NULL: return Messages.REGISTER_NULL;
			}
		} else {
			switch (reply) {
			case ServerMsg.LOGIN_WRONG_NAME: return Messages.LOGIN_WRONG_NAME;
			case ServerMsg.LOGIN_WRONG_PWD: return Messages.LOGIN_WRONG_PWD;
			case ServerMsg.LOGIN_MORE_TIME: return Messages.LOGIN_MORE_TIME;
			case ServerMsg.LOGIN_NULL: return Messages.LOGIN_NULL;
			}
		}
		// Any reply not recognised, an empty one included, is reported as TIMEOUT, which message()
		// turns into toutorwrong through its default case.
		return Messages.TIMEOUT;
	}

	/**
	 * Maps a Messages code to a string id. LOGIN_NULL and REGISTER_NULL share one text, and every
	 * unlisted code gets the default.
	 */
	private static int message(int what) {
		switch (what) {
		case Messages.LOGIN_WRONG_NAME: return R.string.notexistname;
		case Messages.LOGIN_WRONG_PWD: return R.string.wrongpwd;
		case Messages.LOGIN_MORE_TIME: return R.string.fiveoneh;
		case Messages.LOGIN_NULL:
		case Messages.REGISTER_NULL: return R.string.nullwrong;
		case Messages.REGISTER_WRONG_NAME: return R.string.illegalityname;
		case Messages.REGISTER_NO_PERMITED: return R.string.illegalityword;
		case Messages.REGISTER_EXIST_NAME: return R.string.existname;
		case Messages.REGISTER_TEN_MIN: return R.string.onetenmin;
		default: return R.string.toutorwrong;
		}
	}

	/**
	 * Shows text, starts the target (if any) with the "object" list, and closes.
	 */
	private void done(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		// When started without "target", as login(activity) does, nothing else is started.
		// Otherwise the "object" extra is passed on as it came, null if it was absent.
		String target = getIntent().getStringExtra("target");
		if (target != null)
			startActivity(new Intent().setClassName(this, target).putExtra("object",
					getIntent().getSerializableExtra("object")));
		finish();
	}

	/**
	 * Only the text "true" in islogined counts. A guest sign-in never writes this table, and
	 * quit() sets it to "false".
	 */
	public static boolean isLogin() {
		String[] row = read(Database.TABLE_IS_LOGINED);
		return row != null && "true".equals(row[0]);
	}

	/**
	 * Still returns the last stored name after quit(), because quit() changes only the signed-in
	 * flag.
	 */
	public static String getUsername() {
		String[] row = read(Database.TABLE_UID_PWD);
		return row == null ? null : row[1];
	}

	public static void login(Activity activity) {
		activity.startActivity(new Intent(activity, LoginAct.class));
	}

	/**
	 * Opens the sign-in screen; after signing in it starts target with list as extra "object".
	 * yk: whether the guest button is offered (a guest also goes on to target).
	 */
	public static void login(Activity activity, Class<?> target, boolean yk, ArrayList<String> list) {
		// getName() gives the fully qualified class name, which done() hands to setClassName.
		activity.startActivity(new Intent(activity, LoginAct.class).putExtra("target",
				target.getName()).putExtra("yk", yk).putExtra("object", list));
	}

	public static void quit(Context context) {
		// Only the flag changes. The stored uid, name and any saved password remain, so the
		// sign-in screen is prefilled next time.
		write(Database.TABLE_IS_LOGINED, "false");
		Toast.makeText(context, R.string.quitsuccess, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads {"list":[{...}]} from API_ROOT_PATH + "mod=config" on a thread and assigns the
	 * WebService fields that are present and non-empty.
	 */
	public static void UpdateGlobalSettingsFromServer_Threaded(Context context) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Only the first element of "list" is used. A download, parse or number
					// failure is logged; fields assigned before the failure keep their new values.
					JSONObject o = new JSONObject(new String(NetUtils.downloadURL(
							WebService.API_ROOT_PATH + "mod=config"), "UTF-8"))
							.getJSONArray("list").getJSONObject(0);
					WebService.MAINTAN_MESSAGE = pick(o, "MAINTAN_MESSAGE", WebService.MAINTAN_MESSAGE);
					WebService.PIC_PATH = pick(o, "PIC_PATH", WebService.PIC_PATH);
					WebService.THUMB_PATH = pick(o, "THUMB_PATH", WebService.THUMB_PATH);
					WebService.SUBTITLE_PATH = pick(o, "SUBTITLE_PATH", WebService.SUBTITLE_PATH);
					WebService.VIDEO_PATH = pick(o, "VIDEO_PATH", WebService.VIDEO_PATH);
					// The limit round-trips through text: a missing or empty value gives back the
					// current number, e.g. 100 becomes "100" and then 100 again. A non-numeric
					// value throws, and the old limit stays.
					WebService.SPEED_LIMIT = Integer.parseInt(pick(o, "SPEED_LIMIT", "" + WebService.SPEED_LIMIT));
				} catch (Exception e) {
					PrintUtils.printError(e);
				}
			}
		}.start();
	}

	private static String pick(JSONObject o, String key, String old) {
		// optString returns "" for a missing key, so a missing key and an empty value both keep
		// the old value.
		String v = o.optString(key);
		return v.length() > 0 ? v : old;
	}

	private static SQLiteDatabase db() {
		SQLiteDatabase db = DateBase.getDb();
		db.execSQL("create table if not exists " + Database.TABLE_UID_PWD
				+ "(uid varchar(20), username varchar(50), password varchar(50))");
		db.execSQL("create table if not exists " + Database.TABLE_IS_SAVEPWD + "(issave varchar(10))");
		db.execSQL("create table if not exists " + Database.TABLE_IS_LOGINED + "(islogined varchar(10))");
		return db;
	}

	/** The single row of a table, or null. */
	private static String[] read(String table) {
		// select * returns the columns in table order, which is what callers index by. Only the
		// first row is read.
		Cursor c = db().rawQuery("select * from " + table, null);
		String[] row = null;
		if (c.moveToFirst()) {
			row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = c.getString(i);
		}
		c.close();
		return row;
	}

	/** Replaces the single row of a table. */
	private static void write(String table, Object... values) {
		SQLiteDatabase db = db();
		// All rows are deleted before inserting, which keeps each table at a single row.
		db.delete(table, null, null);
		// Builds one placeholder per value: 1 value takes substring(0, 1) = "?", 3 values take
		// substring(0, 5) = "?,?,?". Callers must pass 1 to 3 values, matching the table's column
		// count.
		db.execSQL("insert into " + table + " values(" + "?,?,?".substring(0, values.length * 2 - 1)
				+ ")", values);
	}
}
