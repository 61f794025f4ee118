/*
 * A list of one directory with a path header and three buttons, driven by show. show fetches names
 * from FileBrowserHelper, takes the count of leading folder entries from its static videoPosition,
 * and refreshes the adapter. Row clicks, scroll-state changes and button taps all go to the one
 * listener given to setOnClickListener. Each of these calls it without a null check, so the
 * listener must be set before the view gets input. getfilepath and backtoParent work from the path
 * remembered by the last show.
 */
package com.galnetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.business.FileBrowserHelper;
import com.galnetra.player.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A folder browser: the current path, its folders then its supported videos (or folders only),
 * and the buttons "scan this folder" (code 100000), "exit" (100001) and "up" (3). The buttons carry
 * their code as tag in layout filebrowser; the listener gets the code.
 */
public class FileBrowser extends LinearLayout {
	private TextView tv_path;
	private ListView listView;
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Number of leading entries in names that are folders; rows below this index get the folder
	 * icon.
	 */
	private int folders;
	/**
	 * Path listed by the last show; "/" until the first.
	 */
	private String current = "/";
	private boolean justFolders;
	private OnClickListener mListener;

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflates the layout into this view itself, so the lookups below search its own children.
		inflate(context, R.layout.filebrowser, this);
		tv_path = (TextView) findViewById(R.id.tv_open_currentPath);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListener.onlistViewclick(position);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListener.OnScroll(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		View.OnClickListener btnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onbtnClick(Integer.parseInt((String) v.getTag()));
			}
		};
		// Each tag must exist in the layout, since findViewWithTag returns null otherwise; the tag
		// string is parsed back to the int code given to the listener.
		for (String code : new String[] { "100000", "100001", "3" })
			findViewWithTag(code).setOnClickListener(btnListener);
	}

	/**
	 * Lists path: its folders, then (unless justFolders) its supported videos.
	 */
	public void show(String path, boolean justFolders) {
		current = path;
		this.justFolders = justFolders;
		names = FileBrowserHelper.getFileNamesByPath(path, justFolders, null);
		// Read right after the listing, so the folder count belongs to these names.
		folders = FileBrowserHelper.videoPosition;
		tv_path.setText(path);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top for the newly shown folder.
		listView.setSelection(0);
	}

	public void openFolder(String path, boolean justFolders) {
		show(path, justFolders);
	}

	public String getfilepath(int position) {
		// Resolved against current, so position must index the names of the last show.
		return new File(current, names.get(position)).getPath();
	}

	public String getcurrentpath() {
		return current;
	}

	public void setisjustfold(boolean flag) {
		// Relists the same folder with the new filter.
		show(current, flag);
	}

	/**
	 * Opens the parent folder (stays at the root) and returns the path now shown.
	 */
	public String backtoParent() {
		// getParent of "/" is null, so at the root nothing changes and "/" is returned;
		// "/sdcard/Movies" moves to "/sdcard".
		String parent = new File(current).getParent();
		if (parent != null)
			show(parent, justFolders);
		return current;
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public interface OnClickListener {
		void onlistViewclick(int position);

		void onbtnClick(int code);

		void OnScroll(int scrollState);
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so icon and text are both set on every call to keep a reused row
			// from showing stale content.
			View view = convertView != null ? convertView
					: inflate(getContext(), R.layout.lv_open_item, null);
			((ImageView) view.findViewById(R.id.file_icon)).setImageResource(
					position < folders ? R.drawable.folder_icon : R.drawable.icon_3dv);
			((TextView) view.findViewById(R.id.tv_open_filename)).setText(names.get(position));
			return view;
		}
	};
}
