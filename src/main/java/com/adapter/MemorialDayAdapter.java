/*
 * Lists memorial days, recycling rows through a ViewHolder kept in the row tag. Each row shows the
 * content, the date with a weekday, and a day-count line. Dates up to a fixed cutoff also get the
 * lunar month and day appended, and future and past dates use different day counts.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.MemorialDayInfo;
import com.daldetec.cherish.R;
import com.tool.LunarCalendar;
import com.tool.TextUnit;

import java.util.ArrayList;

public class MemorialDayAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<MemorialDayInfo> days;
	public MemorialDayAdapter(Context context,ArrayList<MemorialDayInfo> days){
		mContext = context;
	    this.days = days;
	}
	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView ==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_memrial_day, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_gap = (TextView) convertView.findViewById(R.id.tv_gap);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MemorialDayInfo memorialDayInfo = days.get(position);
		holder.tv_content.setText(memorialDayInfo.getContent());
		// At or below this millisecond cutoff, LunarCalendar converts the date and its lunar month
		// and day are shown in parentheses. Later dates show only the solar date.
		if(memorialDayInfo.getDate()<=2524579200000L){
			LunarCalendar c = LunarCalendar.getInstance();
			c.set(memorialDayInfo.getDate());
			holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(memorialDayInfo.getDate())+"  ("+c.getLunarMonthString()+" "+c.getLunarDayString()+")");
		}else{
			holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(memorialDayInfo.getDate()));
		}
		long curTime = System.currentTimeMillis();
		if(memorialDayInfo.getDate()>curTime){
			// The count is whole days remaining plus one. For example, 36 hours ahead gives 1 + 1
			// = 2, and 1 ms ahead gives 0 + 1 = 1. The day length of 86,400,000 fits in an int.
			long dayCount = (memorialDayInfo.getDate()-curTime)/(1000*60*60*24)+1;
			holder.tv_gap.setText("还有"+dayCount+"天");
		}else{
			// For a date at or before now, the count comes from TextUnit.getNextGap instead of the
			// direct difference.
			holder.tv_gap.setText("距离下次"+TextUnit.getNextGap(memorialDayInfo.getDate())+"天");
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView tv_content;
		TextView tv_date;
		TextView tv_gap;
	}
}
