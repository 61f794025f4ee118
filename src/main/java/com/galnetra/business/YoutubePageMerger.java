/*
 * Pages through a YouTube search, PAGE_SIZE entries per request. setKeyWords runs the first query
 * synchronously and keeps page one. getItem maps a flat index to a page and an offset. Reading
 * from a page starts a background fetch of the following page, so later pages fill as earlier ones
 * are read. Entries on a page not yet fetched come back as null.
 */
package com.galnetra.business;

import com.google.gdata.client.Query;
import com.google.gdata.client.youtube.YouTubeQuery;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.Category;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.VideoFeed;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class YoutubePageMerger {
	private static final String URL="http://gdata.youtube.com/feeds/api/videos";
	private static final String DEFAULT_KEY_WORD="yt3D";
	private int mPageCount=0; 
	private int mTotal=0;
	private static final int PAGE_SIZE=40;//取PAGE_SIZE个数据 
	private VideoFeed[] mPageFeed;
	private YouTubeQuery query;
	private String serviceName; 
	private boolean mIsSetUrl = false;
	private YouTubeService youTubeService;
	
	public YoutubePageMerger(String service) { 
		serviceName = service; 
	}
	
	public boolean isURLSet(){
		return mIsSetUrl;
	}
	
	/**
	 * 设置搜索关键词 
	 * @param search 
	 *  @return true:成功 ,false :失败
	 */ 
	public boolean setKeyWords(String[] search,YouTubeQuery.OrderBy orderBy)
	{
			try {
				boolean ret = true;
				// Each call builds a fresh query ordered by orderBy, with the fixed full-text term
				// and each keyword added as a keyword category. mIsSetUrl becomes true only when
				// the first query succeeds, and any exception returns false. For example, 85
				// results give (85+39)/40 = 3 pages.
				query= new YouTubeQuery(new URL(URL));
				query.setOrderBy(orderBy);

				query.setSafeSearch(YouTubeQuery.SafeSearch.NONE); 
				query.setMaxResults(PAGE_SIZE);//40   
				query.setStrict(true);
				query.setFullTextQuery(DEFAULT_KEY_WORD);	

				if (search!=null && search.length>0) { 
					Query.CategoryFilter myCategoryFilter = new Query.CategoryFilter(); 
					for (String key : search) { 
						String scheme = "http://gdata.youtube.com/schemas/2007/keywords.cat"; 
						myCategoryFilter.addCategory(new Category(scheme, key)); 
					} 
					query.addCategoryFilter(myCategoryFilter); 
				} 		
				VideoFeed videoFeed=searchFeedWithKeyWords(query);
				mTotal=videoFeed.getTotalResults();
				mIsSetUrl = true;
				if (mTotal>0) { 
					mPageCount=(mTotal+PAGE_SIZE-1)/PAGE_SIZE; 
					mPageFeed=new VideoFeed[mPageCount];//分割分页数据 
					mPageFeed[0]=videoFeed; 
				} 
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		
	} 
	/**
	 * Pages with a fetch in progress, so repeated reads start at most one thread per page.
	 */
	private ArrayList<Integer> runList = new ArrayList<Integer>();
	private synchronized VideoFeed getVideoFeed(final int index){ 
		if (index < 0 || //
				index >= mTotal) {//防止数据超界。0<=number<=total-1 
			return null; 
		} 
		// For example, index 45 gives page 2, counted from 1, read from mPageFeed[1] at offset 45
		// % 40 = 5. It also starts the fetch of mPageFeed[2] if that page exists and is empty.
		final int page = index / PAGE_SIZE + 1;//页号从1开始 
		VideoFeed feed = mPageFeed[page - 1]; //需要的数据是否在相应数据块中
		if (!runList.contains(page)) {
			if ((page < mPageCount) && (mPageFeed[page] == null)) { // next page
				runList.add(page);
				new Thread(new Runnable() {
					@Override
					public void run() {
						int tryCount = 0;
						// The fetch makes up to three attempts. The query is shared, so its start
						// index is set and used under the query's lock; page 2, for example,
						// starts at 1 + 2*40 = 81.
						while (tryCount < 3) {
							try {
								synchronized (query) {
									query.setStartIndex(1 + page * YoutubePageMerger.PAGE_SIZE);
									mPageFeed[page] = searchFeedWithKeyWords(query);
								}
								break;
							} catch (Exception e) {
								e.printStackTrace();
								tryCount++;
							}
						}
						// The page is removed even when every attempt failed, so a later read
						// starts the fetch again.
						synchronized (YoutubePageMerger.this) {
							runList.remove((Integer)page);
						}
					}
				}).start();
			} 
		}
		return feed; 
	} 
	
	public VideoEntry getItem(int index) { 
		VideoFeed feed =getVideoFeed(index); 
		if (feed != null) { 
			try {
				// If the page holds fewer entries than the offset, the caught exception yields
				// null.
				return feed.getEntries().get(index % PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace(); 
			} 
		} 
		return null; 
	} 
	
	public int getItemCount() { 
		return mTotal; 
	} 
 

	
	private VideoFeed searchFeedWithKeyWords(YouTubeQuery q) throws IOException, ServiceException{ 
		// The service is created on first use with the name given to the constructor and reused
		// after that.
		if (youTubeService == null) { 
			youTubeService = new YouTubeService(serviceName); 
		} 
		return youTubeService.query(q, VideoFeed.class); 
	} 
	
}
