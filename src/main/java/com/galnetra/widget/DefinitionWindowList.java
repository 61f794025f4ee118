/*
 * Builds a popup list of up to three quality entries from a URL array, skipping empty, "NULL" or
 * null slots. Each entry's view id holds its slot index and its tag its position in urls, so a
 * click can report both the URL and the slot. The chosen slot, which, is highlighted and changes
 * on clicks only when an ItemClick is set. setData must run before any click or getHeight, which
 * reads the measurement taken at the end of setData.
 */
package com.galnetra.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetra.player.R;

import java.util.ArrayList;

public class DefinitionWindowList {
	private Context mContext;

	private ArrayList<String> urls;

	private ArrayList<TextView> textViews;

	private int which;

	private LinearLayout linearLayout;

	private ItemClick itemclick;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isChanged is false when the current entry is clicked again. The highlight and which
			// (the slot 0..2, kept in the id) update only when itemclick is set.
			int position = (Integer) v.getTag();
			if (itemclick != null) {
				// isChanged compares the clicked slot with the previous which; with which 0, a
				// click on slot 2 reports true and which becomes 2.
				itemclick.onItemClick(urls.get(position),
						!(v.getId() == DefinitionWindowList.this.which), v.getId());
				for (TextView textView : textViews)
					textView.setTextColor(Color.WHITE);
				textViews
						.get(position)
						.setTextColor(
								mContext.getResources().getColor(
										R.color.definition_item_press));
				DefinitionWindowList.this.which = v.getId();
			}

		}
	};

	public DefinitionWindowList(Context mContext, ItemClick itemClick, int which) {
		this.mContext = mContext;
		linearLayout = new LinearLayout(mContext);
		linearLayout.setBackgroundResource(R.drawable.definition_window_shape);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		itemclick = itemClick;
		this.which = which;
	}

	public View setData(String[] list, int width) {
		int itemWidth = 0;
		urls = new ArrayList<String>();
		textViews = new ArrayList<TextView>();

		// Each entry's minimum width is the popup width minus the container's horizontal padding.
		itemWidth = width - linearLayout.getPaddingLeft()
				- linearLayout.getPaddingRight();

		// Slot 0 is high, 1 normal and 2 low; list must hold at least three elements or indexing
		// throws.
		for (int i = 0; i < 3; i++) {
			int id = R.string.definitionHigh;
			switch (i) {
			case 1:
				id = R.string.definitionNormal;
				break;
			case 2:
				id = R.string.definitionLow;
				break;
			}

			// Both equals calls accept null, so the null check last still skips a null slot.
			if (!"".equals(list[i])
					&& (!"NULL".equals(list[i])) && list[i] != null) {
				urls.add(list[i]);
				LinearLayout mlinearLayout = (LinearLayout) LayoutInflater
						.from(mContext).inflate(
								R.layout.definition_windows_item, null);

				TextView textView = (TextView) mlinearLayout.getChildAt(0);
				textView.setText(mContext.getString(id));

				textView.setId(i);

				// The tag is the index in urls, not the slot; with slot 0 empty, slot 1 gets tag
				// 0.
				textView.setTag(urls.size() - 1);
				textView.setOnClickListener(onClickListener);
				textView.setMinWidth(itemWidth);
				textViews.add(textView);
				if (which == i)
					textView.setTextColor(mContext.getResources().getColor(
							R.color.definition_item_press));

				linearLayout.addView(mlinearLayout);
			}

		}
		// Measured with an unspecified spec so getHeight can report a height before the list is
		// laid out.
		linearLayout.measure(0, 0);

		return linearLayout;
	}

	public int getHeight() {

		return linearLayout.getMeasuredHeight();
	}

	public interface ItemClick {
		void onItemClick(String url, boolean isChanged, int id);
	}
}
