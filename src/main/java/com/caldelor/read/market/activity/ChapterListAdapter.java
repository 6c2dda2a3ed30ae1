/*
 * Turns the owning ChapterActivity's chapters list into catalogue rows. It reads that list from
 * the activity on every call, so a list assigned later shows once the list view is given this
 * adapter again or notified. Rows are recycled through a ChapterViewHolder stored as the row
 * view's tag.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Chapter;

/**
 * Rows of the catalogue: chapter name, and "试读" for a free chapter or "vip".
 */
class ChapterListAdapter extends BaseAdapter {

	final ChapterActivity activity;

	ChapterListAdapter(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list, as before the catalogue has arrived, gives zero rows instead of failing.
		return activity.chapters == null ? 0 : activity.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterActivity.ChapterViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.listitem_chapter, null);
			holder = activity.new ChapterViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_dirname);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_chapter_sign);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so both findViewById lookups are skipped.
			holder = (ChapterActivity.ChapterViewHolder) convertView.getTag();
		}
		Chapter chapter = (Chapter) activity.chapters.get(position);
		holder.titleView.setText(chapter.getChapterName());
		// Only vip 0 gets the grey "试读" label; any other value, not just 1, gets the red "vip"
		// label.
		if (chapter.getVip() == 0) {
			holder.countView.setTextColor(activity.getResources().getColor(R.color.font_hint_gay));
			holder.countView.setText("试读");
		} else {
			holder.countView.setTextColor(activity.getResources().getColor(R.color.red));
			holder.countView.setText("vip");
		}
		return convertView;
	}
}
