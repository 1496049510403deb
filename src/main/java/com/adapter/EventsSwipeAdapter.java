/*
 * Shows events in a list, recycling rows by keeping a ViewHolder in each row's tag. Each row
 * displays the event content, its date formatted by TextUnit, and a colour marker chosen from the
 * event's em value. getItemId returns the position.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.EventInfo;
import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.tool.TextUnit;

import java.util.List;

public class EventsSwipeAdapter extends BaseAdapter {
	Context context;
	List<EventInfo> events;
	private View.OnClickListener mClickListener;

	public EventsSwipeAdapter(Context context, List<EventInfo> events,
			View.OnClickListener mClickListener) {
		super();
		this.context = context;
		this.events = events;
		this.mClickListener = mClickListener;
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
		EventInfo eventInfo = events.get(position);
		ViewHolder holder =null;
		// A row is inflated and its views are looked up only on first use. After that the holder
		// is read back from the tag set below, so every field must be rebound on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_event, null);
			holder = new ViewHolder();
			holder.tv_em = (TextView) convertView.findViewById(R.id.tv_em);
			holder.tv_enevt_name = (TextView) convertView
					.findViewById(R.id.tv_enevt_name);
			holder.tv_enevt_date = (TextView) convertView
					.findViewById(R.id.tv_enevt_date);
			
			// The holder is stored here so the else branch can cast getTag back to ViewHolder. A
			// recycled row without this tag would fail there.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_enevt_name.setText(eventInfo.getContent());
		// Both text views are set on every call, overwriting whatever a recycled row showed
		// before.
		holder.tv_enevt_date.setText(TextUnit
				.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
		// em values 1, 2 and 3 pick the red, yellow and green backgrounds. Any other value clears
		// it, so a reused row drops the background of the event it showed before.
		switch (eventInfo.getEm()) {
		case 1:
			holder.tv_em.setBackgroundResource(ThemeManager.EVENT_EM_RED_COLOR);
			break;
		case 2:
			holder.tv_em.setBackgroundResource(ThemeManager.EVENT_EM_YELLOW_COLOR);
			break;
		case 3:
			holder.tv_em.setBackgroundResource(ThemeManager.EVENT_EM_GREEN_COLOR);
			break;
		default:
			holder.tv_em.setBackgroundResource(0);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_em;
		TextView tv_enevt_name;
		TextView tv_enevt_date;
	}

}
