/*
 * Presents a paged JSON list at one URL as a single indexed item list. SetURL loads page 1 to
 * learn the page size and total, then sizes an array with one GetJson per page. getItem and
 * getItemData map an item index to its page's GetJson, and each lookup starts a background load of
 * the following page if it is still empty.
 */
package com.galnetra.business;

import com.galnetra.tools.GetJson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当地址固定时，查找多页面的同一个元素
 */
public class PageMerger
{
    private int mPageCount = 0;
    private int mPageSize = 1;
    private int mTotal = 0;
    private String mUrlStr = null;
    private GetJson mJson[];
    private Boolean mIsSetUrl = false;
    boolean isLoadOK =false;

    boolean isfirstLoadOK = false;

    private ArrayList<String> runList = new ArrayList<String>();

    public Boolean isURLSet()
    {
        return mIsSetUrl;
    }
    private boolean success = true;

    /**
     * Loads page 1 on a new thread while the caller polls isLoadOK every 3 ms, so the call blocks
     * until that load ends and returns whether it succeeded. mIsSetUrl is only ever set to true,
     * so an earlier success still shows after a later failure.
     */
    public Boolean SetURL(String urlStr)
    {
    	success = true;
    	isLoadOK = false;
    	
        mUrlStr = urlStr;
        final GetJson first_page = new GetJson();
        new Thread()
        {
            public void run()
            {
                if (first_page
                    .getNetData(mUrlStr + "&page=" + 1))
                {
                    mPageSize = first_page.getPagesize();
                    // A page size of 0 is replaced by 1 so that the page count and the division in
                    // getJson never divide by zero.
                    if (mPageSize == 0)
                    {
                        mPageSize = 1;
                    }
                    int temp_count = first_page.getTotal();
                    // Ceiling division: 45 items at 20 per page gives (45 + 19) / 20 = 3 pages.
                    mPageCount = (temp_count + mPageSize - 1) / mPageSize;
                    mTotal = first_page.getTotal();
                    mJson = new GetJson[Math.max(mPageCount, 1)];
                    mJson[0] = first_page;
                    for (int i = 1; i < mPageCount; i++)
                    {
                        mJson[i] = new GetJson();
                    }
                    mIsSetUrl = true;
                    success = true;
                }
                else
                {
                    mPageSize = 1;
                    mPageCount = 0;
                    mTotal = 0;
                    success = false;
                }
                isLoadOK = true;
            }; 
        }.start();
        
        while (!isLoadOK) { 
            try { 
                Thread.sleep(3); 
            } catch (InterruptedException e) { 
                e.printStackTrace(); 
            } 
        }
        
        return success;
    }

    private synchronized GetJson getJson(int page_id)
    {
        GetJson g = null;
        if (page_id >= 0 && page_id < mTotal)
        {
            // Item 25 with 20 per page lies in page 2, held at mJson[1]. The next page, mJson[2],
            // is fetched as page 3 if its page size is still 0 and no fetch for it is listed in
            // runList, with up to 3 tries.
            int page = page_id / mPageSize + 1;
            g = mJson[page - 1];
            if (!runList.contains("" + page)
                && page < mPageCount
                && mJson[page].getPagesize() == 0)
            {
                runList.add("" + page);
                new Thread()
                {
                    public void run()
                    {
                        for (int k = 0; k < 3; k++)
                        {
                            if (mJson[page]
                                .getNetData(mUrlStr + "&page=" + (page + 1)))
                            {
                                break;
                            }
                        }
                        synchronized (PageMerger.this)
                        {
                            runList.remove("" + page);
                        }
                    };
                }.start();
            }
        }
        return g;
    }

    public HashMap<String, String> getItem(int id)
    {
        GetJson json = getJson(id);
        if (json != null)
            return json.getItem(id);
        else
            return null;
    }

    /**
     * Returns an empty string, and getItem returns null, for a negative index or one at or past
     * the total.
     */
    public String getItemData(int id, String key)
    {
        GetJson json = getJson(id);
        if (json != null)
            return json.getStr(id, key);
        else
            return "";
    }

    public int getItemCount()
    {
        return mTotal;
    }
}
