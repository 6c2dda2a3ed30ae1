/*
 * Lists PopSoft items as rows showing an icon, name, size, info and a labelled button, with views
 * reused through a tag-held ViewHolder. The icon URL is built by prefixing a fixed host to the
 * item's icon path. It is then resolved through BitmapUtils.loadBitmap, then
 * BitmapUtils.getBitmap, then the bundled ico drawable, and the result is set as the view's
 * background, not its image. The button only shows a label; it is made non-focusable and
 * non-clickable so taps reach the list row.
 */
package com.caldelor.read.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.read.market.model.PopSoft;

import java.util.List;

public class PopItemAdapter extends BaseAdapter {
	Context context;
	List items;
	BitmapUtils.DataListener imageCallback;
	
	public PopItemAdapter(Context context, List items, BitmapUtils.DataListener imageCallback) {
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
			convertView = View.inflate(context, R.layout.item_pop, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_ico);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PopSoft soft = (PopSoft)items.get(position);
		// The full URL is the key for both loadBitmap and getBitmap, so a cached image matches
		// only when the prefix and icon path are the same.
		String url = "http://apk.bookstore.example" + soft.getIconUrl();
		Bitmap bitmap = BitmapUtils.loadBitmap(context.getCacheDir(), url, imageCallback);
		if (bitmap != null) {
			// Every branch sets the background, so a recycled row loses the previous item's icon.
			holder.iconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			bitmap = BitmapUtils.getBitmap(url);
			if (bitmap == null) {
				holder.iconView.setBackgroundResource(R.drawable.ico);
			} else {
				holder.iconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

		}
		holder.nameView.setText(soft.getName());
		// The size is shown with an "M" appended, so a size of 12 becomes "12M".
		holder.sizeView.setText(soft.getSize() + "M");
		holder.infoView.setText(soft.getInfo());
		// The price is placed between the 赠送 prefix and the 币 suffix.
		holder.downloadButton.setText("赠送" + soft.getPrice() + "币");
		// A focusable or clickable button inside a ListView row takes touch and focus away from
		// the row. Turning both off leaves row clicks to the list's item click handling.
		holder.downloadButton.setFocusable(false);
		holder.downloadButton.setClickable(false);
		return convertView;
	}

	static class ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView sizeView;
		private TextView infoView;
		private Button downloadButton;
	}
	

}
