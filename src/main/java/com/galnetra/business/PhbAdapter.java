/*
 * Binds the rows of a video list. The rows come either from a PageMerger of string-keyed items or
 * from a YoutubePageMerger of YouTube entries, and the YouTube source wins whenever it is set.
 * Each row shows a cover, a title, a length and up to three detail lines chosen by playPanel and
 * playStatus. Its play button starts PlayAction with a one-item video list. Covers load through
 * BitmapCache, whose callback files weak references in bmps by row position and posts REFRESH. The
 * handler then recounts the items and redraws, so getView reads the stored covers on the next
 * bind.
 */
package com.galnetra.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gdata.data.youtube.VideoEntry;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.tools.BitmapCache;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.SdcardHelper;
import com.galnetra.tools.TimeString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//通用adapter
public class PhbAdapter extends BaseAdapter{
	
	public PageMerger page;
	public YoutubePageMerger youtubePage;
	private LayoutInflater listContainer = null;
	/**
	 * Covers are keyed by list position and held weakly, so the collector may drop them. A dropped
	 * cover is asked for again from BitmapCache the next time its row is bound.
	 */
	public SparseArray<WeakReference<Bitmap>> bmps = new SparseArray<WeakReference<Bitmap>>();
	private Bitmap mLoadingBitmap = null;
	private thisCallback callback = new thisCallback();
	private Context context;		// 上下文
	/**
	 * When playPanel is phb, TextStatus is the label of the second detail line. playStatus names
	 * what follows it: an item key for PageMerger rows, or one of playtimes, moviegrade or
	 * dateline for YouTube rows.
	 */
	public String TextStatus = "";
	public String playStatus = "";
	public String playPanel = "";
	public boolean show = true;
	private String time;
	TimeString timeString = new TimeString();

	
	public PhbAdapter(Context c,PageMerger merger){
		page = merger;
		context = c;
		this.listContainer = LayoutInflater.from(context);	// 创建视图容器并设置上下文
	}
	
	public PhbAdapter(Context c,YoutubePageMerger merger){
		youtubePage = merger;
		context = c;
		this.listContainer = LayoutInflater.from(context);	// 创建视图容器并设置上下文
	}
	/**
	 * Swaps in a new page, drops the covers filed under the old positions and posts a recount. The
	 * list's count changes only when the handler runs, not on return. Returns true only if the
	 * first item has a non-empty id, so an empty page, or one whose first id is "", gives false.
	 * If youtubePage was ever set, rows still bind from it.
	 */
	public boolean setJsonPage(PageMerger mPage ){
		page = mPage;
		bmps.clear();
		refresh();
		if (page.getItemCount() > 0 //
				&& !"".equals(page.getItemData(0, "id"))) {
			show = true;
		} else {
			show = false;
		}
		return show;
	}
	
	/**
	 * YouTube counterpart of setJsonPage; here the first entry only has to be non-null.
	 */
	public boolean setVideoFeed(YoutubePageMerger mYoutubePage){
		youtubePage = mYoutubePage;
		bmps.clear();
		refresh();
		if (youtubePage.getItemCount() > 0 //
				&& youtubePage.getItem(0) != null) {
			show = true;
		} else {
			show = false;
		}
		return show;
	}
	
	// The pages fill on worker threads: the list is given the count taken on REFRESH, with its notice.
	private int count = 0;

	/**
	 * Returns the count captured by the last REFRESH handled, so it can lag behind the merger's
	 * own item count.
	 */
	public int getCount() {
		return count;
	}
	/**
	 * No item object is exposed; rows read their data straight from the merger.
	 */
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reuses the inflated row and its holder when convertView is given. The button's tag is reset
	 * to this position on every bind, so a recycled row plays its current item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if(convertView == null){
			holder = new viewHolder();	

			convertView = listContainer.inflate(R.layout.lv_data_item, null);

			holder.imageVeiw = (ImageView) convertView.findViewById(R.id.lv_search_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.lv_search_musicName);
			holder.tv_size = (TextView) convertView.findViewById(R.id.lv_search_musicSize);
			holder.tv_time = (TextView) convertView.findViewById(R.id.lv_search_musicTime);
			holder.tv_hits = (TextView) convertView.findViewById(R.id.lv_search_details);
			holder.tv_status = (TextView) convertView.findViewById(R.id.lv_search_status);
			
			//播放按钮
			holder.ib_phblistbtn = (ImageButton) convertView.findViewById(R.id.ib_phblistbtn);
			
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		//设置播放按钮的点击事件
		holder.ib_phblistbtn.setTag(position);
		// Keeping the button unfocusable lets the row itself still receive list item clicks.
		holder.ib_phblistbtn.setFocusable(false);
		holder.ib_phblistbtn.setOnClickListener(new ButtonClickListenner());
		// A non-null youtubePage takes precedence even if page is also set.
		if(youtubePage!=null){
			setDataByYoutubePage(holder,position); 
		}else{
			setDataByPage(holder,position); 
		}
		return convertView;
	
	}
	private void setDataByPage(viewHolder holder, int position) {
		Bitmap bmp = null;
		try {
			// bmps.get returns null for a position never loaded, and the chained get then throws.
			// The empty catch turns that case, like a cleared reference, into bmp == null.
			bmp = bmps.get(position).get();
		} catch (Exception ex) {
			;
		}
		// On a miss the cover is requested with the position as key, so the callback files the
		// result under it. The default icon shows meanwhile.
		if(bmp == null){// 如果在WeakReference里读不到,就重新读
			//封面
			BitmapCache.bitmapCache.loadBitmap(IDatas.WebService.PIC_PATH+page.getItemData(position,"picaddr"), callback, position);
			holder.imageVeiw.setBackgroundResource(R.drawable.movie_icon);
		}else{// 如果在WeakReference里能读到
			BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp);		
			holder.imageVeiw.setBackgroundDrawable(bd);			
		}
		//	影片标题
		holder.tv_name.setText(page.getItemData(position,"name"));
		// timeall is parsed as a long for getTimeBySecond. An empty value shows 00:00:00, and
		// other non-numeric text makes Long.valueOf throw.
		time=page.getItemData(position,"timeall");
		
		if(time.equals("")){ 
			holder.tv_size.setText("00:00:00");
		}else{
			holder.tv_size.setText(TimeString.getTimeBySecond(Long.valueOf(time)));
        }

		// With any playPanel other than search or phb, these detail views are not set on this
		// bind.
		if("search".equals(playPanel)) {			
			holder.tv_time.setText(context.getResources().getString(R.string.ratingtext) + 
									" : " + page.getItemData(position,"moviegrade"));

			holder.tv_hits.setText(context.getResources().getString(R.string.cubletext) + 
					" : " + page.getItemData(position,"moviecuble"));

			holder.tv_status.setText(context.getResources().getString(R.string.playtimes) + 
					" : " + page.getItemData(position,"playtimes"));			
		} else if("phb".equals(playPanel)) {
			holder.tv_time.setText(page.getItemData(position,"year"));
			// playStatus is used directly as the item key; for example, playtimes shows the
			// playtimes field after the TextStatus label.
			holder.tv_hits.setText(TextStatus + " : " + page.getItemData(position,playStatus));
		}
	}
	
	private void setDataByYoutubePage(viewHolder holder, int position) {
		Bitmap bmp = null;
		try {
			bmp = bmps.get(position).get();
		} catch (Exception ex) {
			;
		}
		// The entry is null when its page has not been fetched yet. The VideoEntryUtil getters
		// then return empty strings, and the length shows 00:00:00.
		VideoEntry videoEntry = youtubePage.getItem(position);
		if(bmp == null){// 如果在WeakReference里读不到,就重新读
			//封面
			BitmapCache.bitmapCache.loadBitmap(VideoEntryUtil.getThumbnailURL(videoEntry), callback, position);
			holder.imageVeiw.setBackgroundResource(R.drawable.movie_icon);
		}else{// 如果在WeakReference里能读到
			BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp);		
			holder.imageVeiw.setBackgroundDrawable(bd);			
		}
		//	影片标题
		holder.tv_name.setText(VideoEntryUtil.getTitle(videoEntry));
		time = VideoEntryUtil.getDuration(videoEntry);
		if(time.equals("")){ 
			holder.tv_size.setText("00:00:00");
		}else{
			holder.tv_size.setText(TimeString.getTimeBySecond(Long.valueOf(time)));
        }

		if("search".equals(playPanel)) {			
			holder.tv_time.setText(context.getResources().getString(R.string.ratingtext) + 
									" : " + VideoEntryUtil.getRating(videoEntry));

			holder.tv_hits.setText(context.getResources().getString(R.string.cubletext) + 
					" : " + VideoEntryUtil.getRating(videoEntry));
			holder.tv_status.setText(context.getResources().getString(R.string.playtimes) + 
					" : " + VideoEntryUtil.getViewCount(videoEntry));			
		} else if("phb".equals(playPanel)) {
			holder.tv_time.setText(VideoEntryUtil.getPublished(videoEntry));
			// YouTube entries have no keyed fields, so playStatus is matched against the key names
			// used for PageMerger rows and mapped to view count or rating. dateline and any other
			// value leave the line empty.
			if(playStatus.equals("playtimes")){
				holder.tv_hits.setText(TextStatus + " : " + VideoEntryUtil.getViewCount(videoEntry));
			}else if(playStatus.equals("moviegrade")){
				holder.tv_hits.setText(TextStatus + " : " + VideoEntryUtil.getRating(videoEntry));
			}else if(playStatus.equals("dateline")){
				holder.tv_hits.setText("");
			}else{
				holder.tv_hits.setText("");
				
			}
		}
	}
	
	public static final int NET_FAIL = 0;
	public static final int REFRESH = 1;
	/**
	 * Bound to the Looper of the thread that builds the adapter, so count and notifyDataSetChanged
	 * run there even when refresh is called from other threads. Messages other than REFRESH are
	 * ignored.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
            	count = youtubePage != null ? youtubePage.getItemCount() : page.getItemCount();
            	PhbAdapter.this.notifyDataSetChanged();
            }
        }
	};
	
	
	public void refresh() {
		mHandler.sendEmptyMessage(REFRESH);
	}
	
	class viewHolder{
		ImageView imageVeiw;
		TextView tv_name;
		TextView tv_size;
		TextView tv_time;
		TextView tv_hits;
		TextView tv_status;
		ImageButton ib_phblistbtn;
	}
	/**
	 * 播放按钮的点击事件监听器
	 *			
	 */
	private class ButtonClickListenner implements View.OnClickListener {
		public void onClick(View v) {
            Intent intent = new Intent();
            // The tag set in getView gives the row's position. The list built here always holds a
            // single entry, which is why 0 is passed as the start position.
            int srcPostion = (Integer)v.getTag();
			ArrayList<Map<String, String>> videoInfo = new ArrayList<Map<String, String>>();
            intent.setClass(context, PlayAction.class);
    		PrintUtils.print("+++++++++++getTag:"+v.getTag());
            if(youtubePage!=null){
            	VideoEntry videoEntry = youtubePage.getItem(srcPostion);
            	String mediaUrl = VideoEntryUtil.getMediaURL(videoEntry);
				mediaUrl += ":22";
				HashMap<String, String> entry = new HashMap<String, String>();
                entry.put("id", VideoEntryUtil.getVideoID(videoEntry));
                entry.put("path", mediaUrl);
                entry.put("name", VideoEntryUtil.getTitle(videoEntry));
                entry.put("size", "");
                videoInfo.add(entry);
            }else{
	    		// The merger's own item map is passed as is, so its keys are what PlayAction
	    		// receives.
	    		Map<String, String> entry = page.getItem(srcPostion);
	    		videoInfo.add(entry);
            }
    		
			PrintUtils.print("点击排行榜listview上的按钮 name ："+videoInfo);	
			intent.putExtra("isFromNet", true);
			intent.putExtra("position", 0); 
            intent.putExtra("videoInfo", videoInfo);
            context.startActivity(intent);
			
		}
	}
	
    private class thisCallback implements BitmapCache.IBitmapCacheCallback {
		/**
		 * Returns the dummy unchanged, so the dummy serves as its own URL.
		 */
		public synchronized String getURLByDummy(String dummy) {
			return dummy;
		}

		// 根据dummy获得图片的本地路径
		public String getLocalPathnameByDummy(String dummy) {
			// The boolean selects the GetTmpPicName variant for YouTube covers rather than server
			// covers.
			if(youtubePage!=null){
				return SdcardHelper.GetTmpPicName(getURLByDummy(dummy), true);
			}else{
				return SdcardHelper.GetTmpPicName(getURLByDummy(dummy), false);
			}
		}

		// 当事件发生时要怎样做：20 为开始加载，0x1000 位表示加载完成
		public int loadEvent(Bitmap bitmap, String dummy, int pos, int event) {
			// Both events replace the entry at pos and post REFRESH, so the visible rows rebind
			// with the new reference.
			if(event==20){
				bmps.put(pos, new WeakReference<Bitmap>(mLoadingBitmap));
				refresh();
			}
			if ((event & 0x1000) > 0) {
				bmps.put(pos, new WeakReference<Bitmap>(bitmap));
				refresh();
			}
			return 0;
		}
		/**
		 * Bitmaps pass through unchanged.
		 */
		public Bitmap processBitmap(Bitmap bitmap, int event) {
			return bitmap;
		}
	}
    

}
