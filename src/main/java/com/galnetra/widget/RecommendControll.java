package com.galnetra.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.google.gdata.client.youtube.YouTubeQuery;
import com.galnetra.business.VideoEntryUtil;
import com.galnetra.business.YoutubePageMerger;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.GetJson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Recommended search words in the search page's grid gv_searchRecommend: in Chinese the names on
 * the first page of the most played videos (mod=movielist, order=hits), otherwise the titles of the
 * most viewed YouTube 3D videos, as search looks there. A tap reports the word.
 */
public class RecommendControll {
	private GridView gv_searchRecommend;
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		void onItemClick(String keyword);
	}

	public RecommendControll(final Activity activity) {
		gv_searchRecommend = (GridView) activity.findViewById(R.id.gv_searchRecommend);
		gv_searchRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null)
					mListener.onItemClick((String) parent.getItemAtPosition(position));
			}
		});
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				gv_searchRecommend.setAdapter(new ArrayAdapter<String>(activity,
						android.R.layout.simple_list_item_1, (ArrayList<String>) msg.obj));
			}
		};
		// A failed fetch leaves the grid empty.
		new Thread() {
			public void run() {
				ArrayList<String> words = new ArrayList<String>();
				if ("zh".equals(Locale.getDefault().getLanguage())) {
					GetJson json = new GetJson();
					if (json.getNetData(IDatas.WebService.API_ROOT_PATH
							+ "mod=movielist&mark=video&order=hits&page=1")) {
						int count = Math.min(json.getTotal(), json.getPagesize());
						for (int i = 0; i < count; i++)
							words.add(json.getStr(i, "name"));
					}
				} else {// other languages search YouTube: its most viewed 3D videos' titles
					YoutubePageMerger youtube = new YoutubePageMerger("Recommend");
					if (youtube.setKeyWords(null, YouTubeQuery.OrderBy.VIEW_COUNT))
						for (int i = 0; i < youtube.getItemCount() && youtube.getItem(i) != null; i++)
							words.add(VideoEntryUtil.getTitle(youtube.getItem(i)));
				}
				handler.obtainMessage(IDatas.Messages.GET_JSON_SUCCESS_REC, words).sendToTarget();
			}
		}.start();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setVisibility(int visibility) {
		gv_searchRecommend.setVisibility(visibility);
	}
}
