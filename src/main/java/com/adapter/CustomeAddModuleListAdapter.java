/*
 * Shows the name of each CustomeItem in the list passed in, one text row each, recycling rows
 * through a ViewHolder tag. The list is held by reference, so when the caller moves an item out of
 * it, it must call notifyDataSetChanged to keep getCount and the rows in step.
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
import com.lorvivan.CustomeItem;

import java.util.List;

/**
 * The home modules not yet on the home screen, offered for adding. getItem returns the
 * CustomeItem, which the caller moves into its own list.
 */
public class CustomeAddModuleListAdapter extends BaseAdapter {

	Context mContext;
	List<CustomeItem> data;

	public CustomeAddModuleListAdapter(Context context, List<CustomeItem> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
					R.layout.lv_item_custome_add_module, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is read, and every bind resets the text colour to the theme base colour,
		// so recycled rows match the current theme.
		holder.tv.setText(data.get(position).getName());
		holder.tv.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
