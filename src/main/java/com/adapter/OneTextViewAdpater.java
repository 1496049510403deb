package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;

import java.util.ArrayList;

/**
 * One text per cell: weathers, emotions and custom tags. The list is the caller's own, which it
 * changes in place before notifyDataSetChanged.
 */
public class OneTextViewAdpater extends BaseAdapter {

	Context mContext;
	ArrayList<String> dataList;

	public OneTextViewAdpater(Context context, ArrayList<String> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns the String itself; callers cast it and show it.
	 */
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_item_one_text, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(dataList.get(position));
		holder.tv.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
