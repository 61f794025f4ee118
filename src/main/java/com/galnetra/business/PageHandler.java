/*
 * Adds a stored selection index, -1 when nothing is selected, to PageMerger's paged item access.
 */
package com.galnetra.business;

public class PageHandler extends PageMerger
{
    private int mSelected = -1;

    public PageHandler()
    {
    	super();
    }
    
    public int getSelectid()
    {
    	return mSelected;
    }
    
    public void setSelectId(int id)
    {
    	mSelected = id;
    }

}
