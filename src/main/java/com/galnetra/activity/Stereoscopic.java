/*
 * Shows the comments for one item, identified by mid and mark, and lets the user post a new one.
 * Loading and posting both run on worker threads that report to the handler. A loaded list becomes
 * a new SimpleAdapter, and an accepted post clears the box and calls load() again so the new
 * comment appears.
 */
package com.galnetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.GetJson;
import com.galnetra.tools.SendMsg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 立体影评: the comments on one item and a box to post one. Started with extra "object" =
 * [mid, mark]. The list is page 1 of WEB_LITI_YINGPING, reloaded after a successful post.
 */
public class Stereoscopic extends Activity {
	/**
	 * Both are taken from the "object" extra at creation and sent with every load and post.
	 */
	private String mid;
	private String mark;
	private ListView lv_stere;
	private EditText bottom_edit;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDatas.Messages.GET_JSON_SUCCESS_YP:
				// A new adapter replaces the old one on each load, so a reload shows the fresh
				// page 1 in place of the previous list.
				lv_stere.setAdapter(new SimpleAdapter(Stereoscopic.this,
						(ArrayList<HashMap<String, String>>) msg.obj, R.layout.gv_left_item,
						new String[] { "username", "floor", "dateline", "content" },
						new int[] { R.id.tv_model, R.id.tv_floor, R.id.tv_date, R.id.ev_modelcontent }));
				break;
			case IDatas.Messages.GET_JSON_FAILURE_YP:
				Toast.makeText(Stereoscopic.this, R.string.failureNetData, Toast.LENGTH_SHORT).show();
				break;
			case IDatas.Messages.UPMSGSENDED:
				// arg1 is 1 when the server accepted the comment.
				if (msg.arg1 == 1) {
					Toast.makeText(Stereoscopic.this, R.string.sendSuccess, Toast.LENGTH_SHORT).show();
					bottom_edit.setText("");
					load();
				} else {
					Toast.makeText(Stereoscopic.this, R.string.failureNetData, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereoscopic);
		// The extra must hold at least two strings, mid first and mark second.
		ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("object");
		mid = list.get(0);
		mark = list.get(1);
		lv_stere = (ListView) findViewById(R.id.lv_stere);
		bottom_edit = (EditText) findViewById(R.id.bottom_edit);
		findViewById(R.id.bottom_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(bottom_edit.getText().toString().trim());
			}
		});
		load();
	}

	/**
	 * Fetches page 1 of the comments. Each row gets a "floor" text, numbered from 1 in list order.
	 */
	private void load() {
		new Thread() {
			public void run() {
				GetJson json = new GetJson();
				if (!json.getNetData(IDatas.WebService.WEB_LITI_YINGPING + "&mid=" + mid
						+ "&mark=" + mark + "&page=1")) {
					handler.sendEmptyMessage(IDatas.Messages.GET_JSON_FAILURE_YP);
					return;
				}
				ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
				// Rows are capped by the page size: with a total of 35 and a page size of 20, 20
				// rows are built; with a total of 7, 7 are built. Only page 1 is ever requested.
				int count = Math.min(json.getTotal(), json.getPagesize());
				for (int i = 0; i < count; i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("username", json.getStr(i, "username"));
					item.put("content", json.getStr(i, "content"));
					item.put("dateline", json.getStr(i, "dateline"));
					// Formats R.string.floor with i + 1, so the first row is floor 1.
					item.put("floor", getString(R.string.floor, i + 1));
					items.add(item);
				}
				handler.obtainMessage(IDatas.Messages.GET_JSON_SUCCESS_YP, items).sendToTarget();
			}
		}.start();
	}

	private void send(final String content) {
		// The click listener has already trimmed the text, so input of only whitespace counts as
		// empty here.
		if ("".equals(content)) {
			Toast.makeText(this, R.string.inputcofirst, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mid", mid);
				map.put("mark", mark);
				// When no username is stored, the comment is posted with an empty username.
				map.put("username", LoginAct.getUsername() == null ? "" : LoginAct.getUsername());
				map.put("content", content);
				// The post goes to the same WEB_LITI_YINGPING address that load() reads from; here
				// the mid, mark, username and content travel as the posted map.
				boolean ok = new SendMsg().dopost(IDatas.WebService.WEB_LITI_YINGPING, map);
				handler.obtainMessage(IDatas.Messages.UPMSGSENDED, ok ? 1 : 0, 0).sendToTarget();
			}
		}.start();
	}
}
