/*
 * Shows DisplaySettings entries as theme swatches with a selection mark and passes taps to a
 * ThemeSelectListener. Each bind uses the setting's mode as a drawable resource id for the swatch
 * background and shows the mark when isEnabled is true. It also attaches a ThemeClickListener
 * holding the position and setting; that listener calls onItemSelected on this adapter's listener
 * field, so setListener must be called before any swatch is tapped.
 */
package com.caldelor.read.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.DisplaySettings;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {
	private Context context;
	private List items;
	/**
	 * Package-private so that ThemeClickListener can read it. It stays null until setListener is
	 * called.
	 */
	ThemeSelectListener listener;
	
	public ThemeAdapter(Context context, List items) {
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
			convertView = View.inflate(context, R.layout.item_theme_bg, null);
			holder.themeView = (ImageView) convertView.findViewById(R.id.iv_theme);
			holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DisplaySettings setting = (DisplaySettings) items.get(position);
		// The mode value is used directly as a drawable resource id, so it must name an existing
		// drawable.
		holder.themeView.setBackgroundResource(setting.getMode());
		holder.selectView.setVisibility(setting.isEnabled() == true ? View.VISIBLE : View.GONE);
		// A new click listener is attached on every bind, so a recycled view carries the current
		// position and setting, not those of the item it last showed.
		holder.themeView.setOnClickListener(new ThemeClickListener(this, position, setting));
		return convertView;
	}

	static class ViewHolder {
		ImageView themeView;
		ImageView selectView;
	}
	
	public interface ThemeSelectListener {
		/**
		 * Receives the tapped position and that item's mode value.
		 */
		public void onItemSelected(int position, int mode);
	}
	
	public void setListener (ThemeSelectListener listener) {
		this.listener = listener;
	}
}
