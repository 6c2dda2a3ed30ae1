/*
 * Shows Record objects as payment-history rows, reusing views through a ViewHolder kept as the
 * view's tag. The amount text and its currency suffix are chosen from chapterCount, the title
 * fills the time field and the author fills the name field.
 */
package com.caldelor.read.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.model.Record;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {
	private Context context;
	private List items;
	
	public PayRecordAdapter(List items, Context context) {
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
			convertView = View.inflate(context, R.layout.listitem_pay_record, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Record record = (Record) items.get(position);
		// A chapterCount of exactly 1 shows pageCount alone with the 阅币 suffix. Any other value
		// adds pageCount and wordCount and uses the 兑币 suffix, so 3 and 5 give "8兑币". Both
		// branches set the text, so a recycled row never keeps an old amount.
		if (record.getChapterCount() == 1) {
			int money = record.getPageCount();
			holder.moneyView.setText(money + "阅币");
		} else {
			int money = record.getPageCount() + record.getWordCount();
			holder.moneyView.setText(money + "兑币");
		}
		holder.timeView.setText(record.getTitle());
		holder.nameView.setText(record.getAuthor());
		return convertView;
	}

	static class ViewHolder {
		TextView timeView;
		TextView nameView;
		TextView moneyView;
	}
}
