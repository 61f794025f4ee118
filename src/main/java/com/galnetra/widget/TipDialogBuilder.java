/*
 * Builds an AlertDialog whose content is a scrolling list of settings rows, and reports the user's
 * choices through OnItemClick. setData must run before the dialog is shown. It builds one row per
 * title, either a checkbox toggle or a header with a list of options, and makes the builder itself
 * the click listener of every row and option. onClick tells the three kinds of click apart by view
 * id and uses tags to find the row. setVisible toggles and scrolls an option list, and the
 * childChoiceItem list kept by setData is read again on each option click.
 */
package com.galnetra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnetra.player.R;

import java.util.List;

/**
 * A Tip Dialog Builder
 */
public class TipDialogBuilder extends AlertDialog.Builder implements View.OnClickListener {

	/**
	 * Told of each toggle or pick; if it stays null, clicks only update the views.
	 */
	private OnItemClick itemClick;
	private Context mContext;
	/**
	 * Option labels per row, kept from setData; a null entry marks a checkbox row.
	 */
	private List<String[]> childChoiceItem;
	private ScrollView scrollView;
	public TipDialogBuilder(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * childChoiceItem and childChoice must line up index by index with the parent titles. For a
	 * checkbox row, childChoice[i] is 1 for checked; for an option row it is the index of the
	 * option shown as current. Returns the scroll view, which is also set as the dialog's view.
	 */
	public View setData(String[] parent, List<String[]> childChoiceItem, int[] childChoice) {
		if(parent.length != childChoiceItem.size()) {
			throw new RuntimeException(" TipDialog error");
		}
		this.childChoiceItem = childChoiceItem;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		scrollView = new ScrollView(mContext);
		scrollView.setBackgroundColor(Color.WHITE);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < parent.length; i++) {
			View v;
			if(childChoiceItem.get(i) != null) {
				LinearLayout tip_choice =(LinearLayout) inflater.inflate(R.layout.tip_choice, null);
				v = tip_choice.findViewById(R.id.tip_choice_click);
				// The header's tag is the row index, and each option's tag points back at this
				// header, so onClick can get from an option to its row.
				v.setTag(i);
				v.setOnClickListener(this);
				
				TextView title = (TextView) tip_choice.findViewById(R.id.tip_choiceText);
				title.setText(childChoiceItem.get(i)[childChoice[i]]);
				
				for (int j = 0; j < childChoiceItem.get(i).length; j++) {
					TextView textView = (TextView) inflater.inflate(R.layout.tip_choice_item, null);
					textView.setOnClickListener(this);
					textView.setText(childChoiceItem.get(i)[j]);
					textView.setTag(v);
					// Option ids 0..n-1 are what setVisible looks up with findViewById and what
					// onClick reports as the option index.
					textView.setId(j);
					tip_choice.addView(textView);
				}
				linearLayout.addView(tip_choice);
			}else {
				v = inflater.inflate(R.layout.tip_default, null);
				v.setOnClickListener(this);
				v.setTag(i);
				linearLayout.addView(v);
				CheckBox c =(CheckBox) v.findViewById(R.id.tip_checkBox);
				c.setChecked(childChoice[i] == 1);
			}
			TextView title = (TextView) v.findViewById(R.id.tip_title);
			title.setText(parent[i]);
		}
		scrollView.addView(linearLayout);
		setView(scrollView);
		return scrollView;
	}

	@Override
	public void onClick(View view) {
		// Option views carry ids 0..n-1 rather than a layout id, so their clicks fall to the
		// default branch.
		switch (view.getId()) {
		case R.id.tip_choice_click:
			int parentIndex = (Integer) view.getTag();
			View parent = (View) view.getParent();
			setVisible(parent, parentIndex);
			break;
		case R.id.tip_default:
			CheckBox c = (CheckBox) view.findViewById(R.id.tip_checkBox);
			c.setChecked(!c.isChecked());
			if(itemClick != null) {
				// The report is made after the toggle, so 1 means the box is now checked.
				itemClick.onItemClick((Integer) view.getTag(), !c.isChecked() ? 0 : 1);
			}
			break;
		default:
			View item = (View) view.getTag(); //找到父节点
			int childIndex = view.getId(); //找到节点（哪一行）
			TextView text = (TextView) item.findViewById(R.id.tip_choiceText);
			// The header text switches to the picked option, and the list is then toggled like a
			// header click.
			text.setText(childChoiceItem.get((Integer) item.getTag())[childIndex]);
			setVisible((View)item.getParent(), (Integer) item.getTag());
			
			if(itemClick != null) {
				itemClick.onItemClick((Integer) item.getTag(), childIndex);
			}
			break;
		}
	}

	/**
	 * Hidden or show
	 */
	private void setVisible(View parent, int parentIndex) {
		// Option 0's state sets the direction for the whole list: if it is visible, all options go
		// GONE; otherwise all become VISIBLE.
		int visible = parent.findViewById(0).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		for (int i = 0; i < childChoiceItem.get(parentIndex).length; i++) {
			parent.findViewById(i).setVisibility(visible);
		}
		// The scroll to the bottom runs 100 ms later, through the scroll view's message queue.
		scrollView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	public interface OnItemClick {
		void onItemClick(int parentIndex, int childIndex);
	}

}
