/*
 * Shows charge records held as Setting objects, one row each. Row views are reused through a
 * ViewHolder stored as the view's tag. The subtitle goes to the time field, the url value to the
 * money field and the title to the model field.
 */
package com.caldelor.read.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.model.Setting;

import java.util.List;

public class ChargeRecordAdapter extends BaseAdapter {
	private Context context;
	private List items;
	
	public ChargeRecordAdapter(List items, Context context) {
		this.items = items;
		this.context = context;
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
			// Inflated only when no recycled row exists. The three TextViews are found once and
			// kept on the tag for later binds.
			convertView = View.inflate(context, R.layout.listitem_charge_record, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.modelView = (TextView) convertView.findViewById(R.id.tv_model);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each element is cast to Setting, so a list holding any other type throws
		// ClassCastException here. The same item is fetched three times, once per field.
		holder.timeView.setText(((Setting)items.get(position)).getSubtitle());
		holder.moneyView.setText(((Setting)items.get(position)).getUrl());
		holder.modelView.setText(((Setting)items.get(position)).getTitle());
		return convertView;
	}

	static class ViewHolder {
		TextView timeView;
		TextView modelView;
		TextView moneyView;
	}
}
