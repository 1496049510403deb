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
 * The user's own bookkeeping categories in a grid, with at most one cell selected. The list is
 * the caller's, refilled in place.
 */
public class GridViewCustomeCatgeAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<String> catges;
	/** -1 selects none. */
	int selectedPosition = -1;

	public GridViewCustomeCatgeAdapter(Context context, ArrayList<String> catges) {
		this.mContext = context;
		this.catges = catges;
	}

	/**
	 * -1 clears the selection (a category was picked from the fixed lists instead).
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return catges.size();
	}

	@Override
	public Object getItem(int position) {
		return catges.get(position);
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
					R.layout.gv_item_custome_categ, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(catges.get(position));
		// Rows are reused, so both states are set on every call.
		if (position == selectedPosition) {
			holder.tv.setBackgroundColor(0xFFF0B45A);
			holder.tv.setTextColor(0xFFFFFFFF);
		} else {
			holder.tv.setBackgroundColor(0x22888888);
			holder.tv.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
