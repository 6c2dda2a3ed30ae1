/*
 * Binds Book objects to the item_horizontal_three_book layout, reusing row views through a
 * tag-held ViewHolder. Each bind resolves a cover through BitmapUtils.loadBitmap with the cache
 * directory and the caller's callback. If that fails it tries BitmapUtils.getBitmap, and then a
 * placeholder drawable. It then fills the name and two price fields, each price followed by the
 * text_money string resource.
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

public class HorizontalBookAdapter extends BaseAdapter {
	Context context;
	List items;
	BitmapUtils.DataListener imageCallback;
	
	public HorizontalBookAdapter(Context context, List items, BitmapUtils.DataListener imageCallback) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_horizontal_three_book, null);
			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_jp_book);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.tv_old_price);
			holder.newPriceView = (TextView) convertView.findViewById(R.id.tv_new_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Book book = (Book) items.get(position);
		// This runs on every bind and replaces the paint's flags with exactly strike-through and
		// anti-alias, so repeating it on a recycled row changes nothing.
		holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The lookup tries loadBitmap, then getBitmap with the same thumb key, then the iv_book_sc
		// placeholder. Every branch sets an image, so recycled rows do not show the previous
		// book's cover.
		Bitmap bitmap = BitmapUtils.loadBitmap(context.getCacheDir(), book.getThumb(), imageCallback);
		if (bitmap != null) {
			holder.coverView.setImageBitmap(bitmap);
		} else {
			bitmap = BitmapUtils.getBitmap(book.getThumb());
			if (bitmap != null) {
				holder.coverView.setImageBitmap(bitmap);
			} else {
				holder.coverView.setImageResource(R.drawable.iv_book_sc);
			}
		}
		
		// The old price shows the fee and the new price shows the lastReadPos value, each followed
		// by the text_money resource string. For example, a fee of 20 becomes "20" plus that
		// string.
		holder.oldPriceView.setText(book.getFee() + context.getResources().getString(R.string.text_money));
		holder.newPriceView.setText(book.getLastReadPos() + context.getResources().getString(R.string.text_money));
		holder.nameView.setText(book.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		TextView nameView;
		TextView oldPriceView;
		TextView newPriceView;
	}

}
