/*
 * Feeds a ListView with chapter names: getCount and getItem read the list given to the
 * constructor, and getView inflates a row only once, keeps its title TextView in the row's tag and
 * just sets the text when a recycled row comes back.
 */
package com.caldelor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Chapter;

import java.util.List;

/**
 * Chapter ("lable") rows of the bookmark screen: one chapter name each.
 */
public class LableListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw list; every element must be a Chapter, because getView casts it.
	 */
	private List items;

	public LableListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_directory, null);
			titleView = (TextView) convertView.findViewById(R.id.dirtitle);
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(((Chapter) items.get(position)).getChapterName());
		return convertView;
	}
}
