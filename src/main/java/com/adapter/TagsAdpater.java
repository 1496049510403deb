package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;

import java.util.ArrayList;

/**
 * The tags of the diary being written, one chip each. The list is the diary's own tag list,
 * which the caller edits in place before notifyDataSetChanged.
 */
public class TagsAdpater extends BaseAdapter {

	Context mContext;
	ArrayList<String> tags;

	public TagsAdpater(Context context, ArrayList<String> tags) {
		this.mContext = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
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
					R.layout.lv_item_tags, null);
			holder = new ViewHolder();
			holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_tag.setText(tags.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_tag;
	}
}
