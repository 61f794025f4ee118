/*
 * Collects a feedback kind and a text, refuses a blank text, and posts both on a background
 * thread. The thread reports its result to the handler as arg1, which shows a toast and closes the
 * screen only on success.
 */
package com.galnetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.SendMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback form: a kind (the checked radio button's text) and a text, posted as {kind, content}
 * to WEB_BACK_MSG on a thread. Closes once the server has answered "1".
 */
public class Feedback extends Activity {
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The worker thread sets arg1 to 1 when SendMsg.dopost returned true and to 0
			// otherwise. msg.what is not checked, so any message sent to this handler is treated
			// as a send result.
			boolean ok = msg.arg1 == 1;
			Toast.makeText(Feedback.this, ok ? R.string.baksendSuccess : R.string.baksendFailure,
					Toast.LENGTH_SHORT).show();
			if (ok)
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backsendmsg);
		final RadioGroup rg_choseback = (RadioGroup) findViewById(R.id.rg_choseback);
		final EditText et_backsendmsg = (EditText) findViewById(R.id.et_backsendmsg);
		findViewById(R.id.btn_back_send_msg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_back_send_msg_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_backsendmsg.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is sent.
				if (content.length() == 0) {
					Toast.makeText(Feedback.this, R.string.baksendNoMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				final Map<String, String> map = new HashMap<String, String>();
				// The kind is the label of whichever radio button is checked at the moment send is
				// pressed.
				map.put("kind", ((RadioButton) findViewById(rg_choseback.getCheckedRadioButtonId()))
						.getText().toString());
				map.put("content", content);
				Toast.makeText(Feedback.this, R.string.baksending, Toast.LENGTH_SHORT).show();
				// The post runs off the UI thread, and its result comes back through the handler,
				// so the toast and finish() run on the UI thread.
				new Thread() {
					@Override
					public void run() {
						boolean ok = new SendMsg().dopost(IDatas.WebService.WEB_BACK_MSG, map);
						handler.obtainMessage(IDatas.Messages.BACKSEND_OK, ok ? 1 : 0, 0).sendToTarget();
					}
				}.start();
			}
		});
	}
}
