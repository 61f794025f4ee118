/*
 * Drives an activity's search screen. It looks up the screen's views and fills the category banner
 * according to the device language. Each search runs on a background thread that reports back to a
 * Handler through the negative message codes. Chinese locales get four categories, each with its
 * own PageHandler queried by URL; other locales get one YoutubePageMerger queried by keywords, and
 * whether mYoutubePage is null picks the branch everywhere after. Searches start from the search
 * button, a history row or a recommendation, and the handler rebinds the shared PhbAdapter to the
 * active source before showing or hiding the result list.
 */
package com.galnetra.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gdata.client.youtube.YouTubeQuery;
import com.galnetra.business.PageHandler;
import com.galnetra.business.PhbAdapter;
import com.galnetra.business.YoutubePageMerger;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.AlertBuilder;
import com.galnetra.tools.PrintUtils;

import java.util.Locale;

/** 
 * @description 搜索功能控制类
 */
public class SearchControll {
	/**
	 * Codes for messages sent to handler. SHOWPD opens a progress dialog, and every other handled
	 * code dismisses it.
	 */
	public static final int SHOWPD = -1;
	public static final int DISSPD = -2;
	public static final int NODATA = -3;
	public static final int NETERROR = -4;
	public static final int SEARCHOVER = -5;

	// 视图控件
	private TextView tv_fenleisearch, tv_secondtop, tv_thirdtop, tv_fouthtop;
	public ListView lv_searchHistory, search_listView;
	private EditText et_search;

	private Button btn_search, btn_clear;
	public RecommendControll recommendControll;
	private SearchHistoryControll searchHistoryControll;
	private SearchBannerControll banner;
	// 上下文
	private Activity activity;
	// 控件点击事件监听器
	private SearchClickListener listener;
	// 其他
	ProgressDialog pd;
	/**
	 * Receives banner positions and changes the category used by the next search without starting
	 * one.
	 */
	private SampleListener clickListener = new SampleListener();
	private PhbAdapter phbAdapter; //根据要求解析网络数据源转换后的视频数据
	/**
	 * Each row is {value sent as the mark query parameter, label shown in the banner and
	 * tv_fenleisearch}, and a row's index is the banner position and the value of page.
	 */
	private String[][] mark;//搜索的范围
	/**
	 * Indexes both mark and mJsonpage, and only banner clicks change it.
	 */
	public int page = 0;//当前选中的搜索分类
	/**
	 * Non-null only for non-Chinese locales, which makes it the switch between the YouTube and URL
	 * search paths.
	 */
	private YoutubePageMerger mYoutubePage;
	/**
	 * One PageHandler per mark row, at the same index.
	 */
	private PageHandler[] mJsonpage;
	/**
	 * Latest detail page opened from the result list; closeContentPage hides it when another panel
	 * is chosen.
	 */
	private ContentPage cp;
	/**
	 * Holds the trimmed input; on the URL path it is replaced by its URL-encoded form before url
	 * is built.
	 */
	private String condition;//搜索的条件
	String hitUrl;
	String url;

	/**
	 * init must run before initData, because initData writes into the banner and label views that
	 * init looks up.
	 */
	public SearchControll(Activity activity) {
		this.activity = activity;
		this.init();
		this.initData();
		this.initHandler();
	}

	private class SampleListener implements SearchBannerControll.OnClickListener {
		public void onClick(int pos) {
			PrintUtils.print("position--->" + pos);
			page = pos;
			tv_fenleisearch.setText(mark[pos][1]);
			banner.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Compares only the language code, so every Chinese region takes this branch.
		if ("zh".equals(Locale.getDefault().getLanguage())) { // 中文
			mark = new String[][] {
					{ "video",
							activity.getString(R.string.diany) },
					{ "trailers",
							activity.getString(R.string.pianh) },
					{ "short",
							activity.getString(R.string.duanp) },
					{ "demo",
							activity.getString(R.string.yans) } };
			mJsonpage = new PageHandler[4];
			for (int i = 0; i < mJsonpage.length; i++) {
				mJsonpage[i] = new PageHandler();
			}
			// Starts on category 0; the handler later rebinds the adapter to mJsonpage[page].
			phbAdapter = new PhbAdapter(activity, mJsonpage[0]);
		} else { // 其他语言使用Youtube
			mark = new String[][] { { "youtube",
					"Youtube" } };
			mYoutubePage = new YoutubePageMerger("Search");
			phbAdapter = new PhbAdapter(activity, mYoutubePage);
		}

		// SampleListener reads mark[pos], so the labels are added in mark row order.
		banner.clean();
		for (int i = 0; i < mark.length; i++) {
			banner.addItem(mark[i][1]);
		}
		tv_fenleisearch.setText(mark[0][1]);
	}

	/**
	 *  网络访问消息传递 
	 */
	private Handler handler;

	/**
	 * The no-argument Handler binds to the looper of the thread calling this, and the view updates
	 * in handleMessage run there.
	 */
	public void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOWPD:
					// A new dialog is built for each SHOWPD, and pd always points to the latest
					// one.
					pd = new ProgressDialog(activity);
					pd.setTitle(R.string.title);
					pd.setMessage(activity.getResources().getString(
							R.string.getingNetData));
					pd.show();
					break;
				case DISSPD:
					pd.dismiss();
					if (mYoutubePage != null) {
						phbAdapter.setVideoFeed(mYoutubePage);
					} else {
						phbAdapter.setJsonPage(mJsonpage[page]);
					}
					// The adapter's show flag alone decides whether results are visible.
					search_listView.setVisibility(phbAdapter.show ? View.VISIBLE : View.GONE);
					break;
				// The adapter is pointed at the current source here, on the list's thread (before
				// refreshData reattaches it). DISSPD and SEARCHOVER show the list once the results
				// are in.
				case SEARCHOVER:

					pd.dismiss();
					if (mYoutubePage != null) {
						phbAdapter.setVideoFeed(mYoutubePage);
					} else {
						phbAdapter.setJsonPage(mJsonpage[page]);
					}
					
					// Reattaches the adapter and the item click listener after the source is set.
					refreshData();
					if (phbAdapter.show) {
						search_listView.setVisibility(View.VISIBLE);
						searchHistoryControll.setVisibility(View.GONE);
						btn_clear.setVisibility(View.GONE);
					}
					break;
				case NODATA:
					pd.dismiss();
					AlertBuilder.alert(activity, R.string.nodatesearched);
					// The adapter is refreshed after the alert so the list redraws from its
					// current source.
					phbAdapter.refresh();
					break;
				case NETERROR:
					pd.dismiss();
					AlertBuilder.alert(activity, R.string.failureGetNetData);
					phbAdapter.refresh();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		// One listener serves all five clickable views and dispatches on view id.
		listener = new SearchClickListener();
		btn_search = (Button) this.activity.findViewById(R.id.btn_search);
		btn_clear = (Button) this.activity.findViewById(R.id.btn_searchClear);
		et_search = (EditText) this.activity.findViewById(R.id.et_search);
		tv_fenleisearch = (TextView) this.activity
				.findViewById(R.id.tv_fenleisearch);
		tv_secondtop = (TextView) this.activity.findViewById(R.id.tv_secondtop);
		tv_secondtop.setText(R.string.searchRecommend);
		tv_fouthtop = (TextView) this.activity.findViewById(R.id.tv_fouthtop);
		tv_thirdtop = (TextView) this.activity.findViewById(R.id.tv_thirdtop);

		search_listView = (ListView) this.activity
				.findViewById(R.id.search_listView);

		banner = (SearchBannerControll) this.activity
				.findViewById(R.id.banner_controll_search);
		banner.setTextSize(16);
		lv_searchHistory = (ListView) this.activity
				.findViewById(R.id.lv_searchHistory);
		// 添加点击事件监听器
		btn_search.setOnClickListener(this.listener);
		btn_clear.setOnClickListener(this.listener);
		tv_fouthtop.setOnClickListener(this.listener);
		tv_thirdtop.setOnClickListener(this.listener);
		tv_fenleisearch.setOnClickListener(this.listener);

		banner.setOnClickListener(clickListener);
		banner.setVisibility(View.GONE);

		// Starts with empty input and both lists hidden until a panel is chosen.
		et_search.setText(null);
		search_listView.setVisibility(View.GONE);
		lv_searchHistory.setVisibility(View.GONE);

		// 搜索历史操作接口
		searchHistoryControll = new SearchHistoryControll(this.activity);
		searchHistoryControll
				.setOnClickListener(new SearchHistoryControll.OnSearchHistoryItemClick() {
					@Override
					public void onItemClick(String data) {
						PrintUtils.print("点击的 是--->" +data);
						// hitSearchUrl returns at once, so the show check below sees the adapter
						// before new results arrive; SEARCHOVER repeats the check when they do.
						hitSearchUrl(data);

						if (!phbAdapter.show) {
							search_listView.setVisibility(View.GONE);
						} else {
							search_listView.setVisibility(View.VISIBLE);
							searchHistoryControll.setVisibility(View.GONE);
							btn_clear.setVisibility(View.GONE);
						}
						// Copies the keyword into the box, so pressing search repeats it.
						et_search.setText(data);
					}
				});

		// 搜索推荐接口实例
		recommendControll = new RecommendControll(this.activity);
		recommendControll
				.setOnItemClickListener(new RecommendControll.OnItemClickListener() {
					@Override
					public void onItemClick(String data) {
						PrintUtils.print("获取的数据是--->" + data);
						hitSearchUrl(data);
						recommendControll.setVisibility(View.GONE);
						search_listView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 搜索所有数据
	 */
	private void searchUrl() {
		// An empty input only shows an alert. Otherwise the keyword is saved to history, a worker
		// loads it into the active source, and the panel switches to results at once while the
		// worker runs.
		try {

			phbAdapter.playPanel = "search";
			condition = et_search.getText().toString().trim();
			// 判断搜索内容不为空
			if (!"".equals(condition) && condition != null) {
				// History stores the trimmed text as typed, before any URL-encoding.
				searchHistoryControll.insertSearchHistory(condition);
				if (mYoutubePage != null) {
					new Thread(new Runnable() {
						public void run() {
							try {
								PrintUtils.print("search start!");
								// Each outcome is one message after SHOWPD: NODATA when
								// setKeyWords returns false, DISSPD on success (its handler shows
								// the results), NETERROR on any exception.
								handler.sendEmptyMessage(SHOWPD);
								if (!mYoutubePage
										.setKeyWords(
												new String[] { condition },
												YouTubeQuery.OrderBy.VIEW_COUNT)) {
									handler.sendEmptyMessage(NODATA);
								} else {
									handler.sendEmptyMessage(DISSPD);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(NETERROR);
							}
						}
					}).start();
				} else {
					// For example, input "a b" in category 0 becomes "a%20b", giving API_ROOT_PATH
					// + "mod=search&mark=video&key=a%20b".
					condition = Uri.encode(condition);
					url = IDatas.WebService.API_ROOT_PATH
							+ "mod=search&mark="
							+ mark[page][0] + "&key=" + condition;
					PrintUtils.print("url --->" + url);

					new Thread(new Runnable() {
						public void run() {
							try {
								PrintUtils.print("search start!");
								handler.sendEmptyMessage(SHOWPD);
								// SetURL returning false sends NODATA, and any exception sends
								// NETERROR.
								if (!mJsonpage[page].SetURL(url)) {
									handler.sendEmptyMessage(NODATA);
								} else {
									handler.sendEmptyMessage(DISSPD);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(NETERROR);
							}
						}
					}).start();
				}
				// These view changes run right after the worker starts, not after results arrive.
				closeContentPage();
				banner.setVisibility(View.GONE);
				btn_clear.setVisibility(View.GONE);
				searchHistoryControll.setVisibility(View.GONE);
				recommendControll.setVisibility(View.GONE);
				tv_secondtop.setText(R.string.searchresult);
				// At this point show still reflects the previous search; DISSPD updates visibility
				// when the worker finishes.
				if (!phbAdapter.show) {
					search_listView.setVisibility(View.GONE);
				} else {
					search_listView.setVisibility(View.VISIBLE);
				}
				// Binds the adapter now; the DISSPD handler points it at the new data later.
				refreshData();
			} else {
				AlertBuilder.alert(activity, R.string.nullinput);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据点击的历史记录或者搜索的推荐进行搜索操作
	 * 
	 * @param data 搜索关键字
	 */
	private void hitSearchUrl(final String data) {
		// Same lookup as searchUrl for a given keyword, but the whole body, including building the
		// URL, runs on the worker thread.
		new Thread(new Runnable() {
			public void run() {
				phbAdapter.playPanel = "search";
				try {
					// Unlike searchUrl, this path writes no history entry. It always ends with
					// SEARCHOVER, so after a NODATA the adapter is still rebound and the list
					// refreshed.
					handler.sendEmptyMessage(SHOWPD);
					if (mYoutubePage != null) {
						if (!mYoutubePage.setKeyWords(new String[] { data },
								YouTubeQuery.OrderBy.VIEW_COUNT)) {
							handler.sendEmptyMessage(NODATA);
						}
					} else {
						// Built the same way as url in searchUrl, using the category currently
						// selected in page.
						hitUrl = IDatas.WebService.API_ROOT_PATH
								+ "mod=search&mark=" + mark[page][0] + "&key="
								+ Uri.encode(data);
						if (!mJsonpage[page].SetURL(hitUrl)) {
							handler.sendEmptyMessage(NODATA);
						}
					}
					handler.sendEmptyMessage(SEARCHOVER);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		}).start();
	}

	/**
	 * Sets the result adapter and an item listener that opens a ContentPage for the tapped row.
	 */
	private void refreshData() {
		search_listView.setAdapter(phbAdapter);
		search_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						RelativeLayout searchBar = (RelativeLayout) activity
								.findViewById(R.id.layout_search);
						// Chooses on the adapter's youtubePage rather than mYoutubePage; the URL
						// path also passes the category's mark value.
						if (phbAdapter.youtubePage != null) { // Youtube
							cp = new ContentPage(activity,
									phbAdapter.youtubePage.getItem(position),
									null);
						} else {
							cp = new ContentPage(activity,
									mark[page][0], phbAdapter.page
											.getItem(position), null);
						}

						// 得到数据后隐藏
						while (cp.isGetNetData == null)
							;
						if (cp.isGetNetData) {
							searchBar.setVisibility(View.GONE);
							banner.setVisibility(View.GONE);
							btn_clear.setVisibility(View.GONE);
							searchHistoryControll.setVisibility(View.GONE);
							search_listView.setVisibility(View.GONE);
							recommendControll.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 关闭详细信息页面
	 */
	private void closeContentPage() {
		// cp is null until a result has been tapped.
		if (cp != null) {
			cp.setVisibility(View.GONE);
		}
	}

	/**
	 * @description 自定义点击事件监听器, 实现Android.view.View.OnClickListener接口
	 */
	public class SearchClickListener implements View.OnClickListener {
		/**
		 * Each tab case hides the other panels and shows one, and every case except the search
		 * button first hides any open detail page.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search: // 搜索按钮
				searchUrl();
				break;
			case R.id.btn_searchClear: // 清空历史
				closeContentPage();
				banner.setVisibility(View.GONE);
				// Deletes every stored keyword and reloads the list.
				searchHistoryControll.clearSearchHistory();
				break;
			case R.id.tv_fouthtop: // 搜索历史
				closeContentPage();
				btn_clear.setVisibility(View.VISIBLE);
				searchHistoryControll.setVisibility(View.VISIBLE);
				banner.setVisibility(View.GONE);
				recommendControll.setVisibility(View.GONE);
				search_listView.setVisibility(View.GONE);

				tv_secondtop.setText(R.string.searchHistory);
				// Reloads from the database so keywords inserted by searches appear.
				searchHistoryControll.refreshSearchHistorys();
				break;
			case R.id.tv_thirdtop: // 搜索推荐
				closeContentPage();
				banner.setVisibility(View.GONE);
				btn_clear.setVisibility(View.GONE);
				searchHistoryControll.setVisibility(View.GONE);
				search_listView.setVisibility(View.GONE);
				recommendControll.setVisibility(View.VISIBLE);

				tv_secondtop.setText(R.string.searchRecommend);
				break;
			case R.id.tv_fenleisearch:
				closeContentPage();
				banner.setVisibility(View.GONE);
				banner.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

}
