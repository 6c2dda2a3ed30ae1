/*
 * Binds a list of Book objects to list rows. A row layout is inflated only when no recycled view
 * is given, and its subviews are cached in a ViewHolder kept as the view's tag, so reused rows
 * skip the findViewById lookups. For each row the cover is tried first through
 * BitmapUtils.loadBitmap with the cache directory and the supplied callback, then through
 * BitmapUtils.getBitmap, and then a bundled placeholder is used. The code then fills the text
 * fields, sets the badge visibility, strikes through the old price and alternates the row
 * background.
 */
package com.caldelor.read.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.BitmapUtils;

import java.util.List;

public class BookAdapter extends BaseAdapter {
	Context context;
	List items;
	/**
	 * Handed to BitmapUtils.loadBitmap for every cover lookup; the code that constructs this
	 * adapter decides what happens when an image arrives.
	 */
	BitmapUtils.DataListener imageCallback;
	
	public BookAdapter(Context context, List items, BitmapUtils.DataListener imageCallback) {
		this.context = context;
		this.items = items;
		this.imageCallback = imageCallback;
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
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse; otherwise the holder stored
		// with setTag below is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_item_book, null);
			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_jp_book);
			holder.introView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_book_bookname);
			holder.newPriceView = (TextView) convertView.findViewById(R.id.tv_new_price);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.tv_old_price);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.cooperView = (ImageView) convertView.findViewById(R.id.tv_isCooper);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Book book = (Book) items.get(position);
		if (book != null) {
			// The cover lookup has three steps: loadBitmap with the thumb string and callback,
			// then getBitmap with the same thumb string, then the iv_book_leibiao placeholder.
			// Every branch sets an image, so a recycled row never keeps the previous book's cover.
			Bitmap bitmap = BitmapUtils.loadBitmap(context.getCacheDir(), book.getThumb(), imageCallback);
			if (bitmap != null) {
				holder.coverView.setImageBitmap(bitmap);
			} else {
				bitmap = BitmapUtils.getBitmap(book.getThumb());
				if (bitmap == null) {
					holder.coverView.setImageResource(R.drawable.iv_book_leibiao);
				} else {
					holder.coverView.setImageBitmap(bitmap);
				}
			}
		}
		
		holder.nameView.setText(book.getName());
		// Only an isCooperate value of exactly 1 shows the badge. Both branches set visibility so
		// a recycled row does not carry over the last state.
		if (book.getIsCooperate() == 1) {
			holder.cooperView.setVisibility(View.VISIBLE);
		} else {
			holder.cooperView.setVisibility(View.GONE);
		}
		
		// The text is trimmed first, so outer whitespace does not count. An intro of more than 35
		// characters is cut to its first 35 plus "...", so a 40-character intro is shown as 38
		// characters; 35 or fewer are shown as is.
		String intro = book.getIntro().trim();
		if (intro.length() > 35) {
			intro = intro.substring(0, 35) + "...";
		}
		holder.introView.setText(intro);
		holder.newPriceView.setText(book.getLastReadPos() + "币");
		holder.oldPriceView.setText(book.getFee() + "币");
		// setFlags replaces the paint's whole flag set with strike-through plus anti-alias.
		holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.statusView.setText(book.getStatus() == 1 ? "完结" : "连载");
		holder.timeView.setText(book.getRemark());
		// Even positions (0, 2, 4…) get the gray background and odd ones the transparent one,
		// which gives striped rows.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_discount_gray : R.drawable.bg_transpenit_item);
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		ImageView cooperView;
		TextView nameView;
		TextView introView;
		TextView newPriceView;
		TextView oldPriceView;
		TextView statusView;
		TextView timeView;
	}
}
