package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;

/**
 * One level of the bookkeeping categories (the first level or one row of the second), with one
 * row marked as selected.
 */
public class AccountCategAdapter extends BaseAdapter {

	Context mContext;
	String[] categs;
	int selected;

	public AccountCategAdapter(Context context, String[] categs) {
		this.mContext = context;
		this.categs = categs;
	}

	/**
	 * Marks the row at this position; the caller calls notifyDataSetChanged when the list is
	 * already shown.
	 */
	public void setSelected(int position) {
		this.selected = position;
	}

	@Override
	public int getCount() {
		return categs.length;
	}

	@Override
	public Object getItem(int position) {
		return categs[position];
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
					R.layout.gv_item_account_categ, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(categs[position]);
		// Rows are reused, so both states are set on every call.
		if (position == selected) {
			holder.tv.setBackgroundColor(0xFFF0B45A);
			holder.tv.setTextColor(0xFFFFFFFF);
		} else {
			holder.tv.setBackgroundColor(0x00000000);
			holder.tv.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
