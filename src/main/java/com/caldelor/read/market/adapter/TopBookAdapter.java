/*
 * Binds Book objects to ranking rows through a tag-held ViewHolder. Unlike the other book
 * adapters, it builds its own image callback, TopBookImageCallback. When an image loads, that
 * callback stores it with BitmapUtils.putBitmap under the reported url and calls
 * notifyDataSetChanged. The list then rebinds its rows, and getView's getBitmap fallback can find
 * the stored cover. Rows also show the name, a shortened intro, a status label, the author, a
 * badge and an alternating background.
 */
package com.caldelor.read.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.BitmapUtils;

import java.util.List;

public class TopBookAdapter extends BaseAdapter {
	Context context;
	List items;
	/**
	 * Field initializers run before the constructor body, so the callback is created with this
	 * adapter already in place and keeps a reference to it for its notifyDataSetChanged call.
	 */
	BitmapUtils.DataListener imageCallback = new TopBookImageCallback(this);
	
	public TopBookAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_item_top, null);
			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_jp_book);
			holder.introView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_book_bookname);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
			holder.cooperView = (ImageView) convertView.findViewById(R.id.tv_isCooper);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Book book = (Book) items.get(position);
		// The lookup tries loadBitmap, then getBitmap, then the iv_book_leibiao placeholder. A
		// cover loaded later reaches getBitmap through the callback's putBitmap and the refresh
		// that follows it.
		Bitmap bitmap = BitmapUtils.loadBitmap(context.getCacheDir(), book.getThumb(), imageCallback);
		if (bitmap != null) {
			holder.coverView.setImageBitmap(bitmap);
		} else {
			bitmap = BitmapUtils.getBitmap(book.getThumb());
			if (bitmap != null) {
				holder.coverView.setImageBitmap(bitmap);
			} else {
				holder.coverView.setImageResource(R.drawable.iv_book_leibiao);
			}
		}
		
		holder.nameView.setText(book.getName());
		// The intro is trimmed, then cut to 35 characters plus "..." when it is longer, so a
		// 50-character intro is shown as 38 characters.
		String intro = book.getIntro().trim();
		if (intro.length() > 35) {
			intro = intro.substring(0, 35) + "...";
		}
		holder.introView.setText(intro);
		// A status of exactly 1 shows the finished label, and any other value shows the
		// ongoing-serial label.
		holder.statusView.setText(book.getStatus() == 1 ? "完结" : "连载");
		holder.authorView.setText(book.getAuthor());
		holder.cooperView.setVisibility(book.getIsCooperate() == 1 ? View.VISIBLE : View.GONE);
		// Even positions get the gray background and odd ones the transparent one, and both cases
		// are set so recycled rows stay correctly striped.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_discount_gray : R.drawable.bg_transpenit_item);
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		ImageView cooperView;
		TextView nameView;
		TextView statusView;
		TextView introView;
		TextView authorView;
	}
	
}
