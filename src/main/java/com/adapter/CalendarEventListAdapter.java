package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.lorvivan.CalendarEventInfo;

import java.util.ArrayList;

/**
 * The repeating calendar events: when each one recurs and its name. The list is the calendar's
 * own, edited in place by the caller before notifyDataSetChanged.
 */
public class CalendarEventListAdapter extends BaseAdapter {

	/** Weekly events keep day 1..7, Monday first. */
	static final String[] WEEK = { "一", "二", "三", "四", "五", "六", "日" };

	Context mContext;
	ArrayList<CalendarEventInfo> events;

	public CalendarEventListAdapter(Context context, ArrayList<CalendarEventInfo> events) {
		this.mContext = context;
		this.events = events;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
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
					R.layout.lv_item_calendar_event, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CalendarEventInfo info = events.get(position);
		// Type 1 repeats monthly on day 1..31, type 2 weekly on day 1..7.
		if (info.getType() == 1) {
			holder.tv_date.setText("每月" + info.getDay() + "日");
		} else {
			holder.tv_date.setText("每周" + WEEK[info.getDay() - 1]);
		}
		holder.tv_name.setText(info.getName());
		holder.tv_name.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_name;
	}
}
