/*
 * Fills one text row per HelpInfo from the caller's list. It inflates lv_item_help when no
 * recycled row is offered, and otherwise reuses the ViewHolder stored in the row's tag. Positions
 * double as item ids, and getItem returns the HelpInfo itself, so the tap handler gets the whole
 * record.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.lorvivan.HelpInfo;

import java.util.ArrayList;

/**
 * Help questions, one per row. Only the question is shown; the screen opens the answer in a
 * dialog when a row is tapped.
 */
public class HelpListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<HelpInfo> infos;

	public HelpListAdapter(Context context, ArrayList<HelpInfo> infos) {
		this.mContext = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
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
					R.layout.lv_item_help, null);
			holder = new ViewHolder();
			holder.tv_ques = (TextView) convertView.findViewById(R.id.tv_ques);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The question is read from the ques field directly, with no getter, and every bind resets
		// the colour to the theme base colour.
		holder.tv_ques.setText(infos.get(position).ques);
		holder.tv_ques.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		return convertView;
	}

	class ViewHolder {
		TextView tv_ques;
	}
}
