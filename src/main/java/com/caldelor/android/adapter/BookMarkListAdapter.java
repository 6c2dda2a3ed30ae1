/*
 * Shows bookmark rows from the list it was given. It inflates listitem_bookmark and reuses
 * recycled rows through a ViewHolder kept in each view's tag. The list is held by reference, so
 * changes made to it appear after notifyDataSetChanged.
 */
package com.caldelor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Bookmark;

import java.util.List;

/**
 * Bookmark rows: the page's first line and its progress ("NN.NN%"). A null list shows no rows.
 */
public class BookMarkListAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public BookMarkListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row pays for inflating and findViewById; a recycled row reads its holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.listitem_bookmark, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.markcontent);
			holder.progressView = (TextView) convertView.findViewById(R.id.markprogress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bookmark bookmark = (Bookmark) items.get(position);
		holder.contentView.setText(bookmark.getContent());
		holder.progressView.setText(bookmark.getProgress());
		return convertView;
	}

	static class ViewHolder {
		TextView contentView;
		TextView progressView;
	}
}
