/*
 * Backs an editable list of CustomeItem rows, each with a name and a star button. remove and
 * insert change the same list object that was passed in and that getData returns, then refresh the
 * view. Every star button shares one click listener and carries its row position in its tag. The
 * star drawable depends on the item's isEnter state.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorvivan.CustomeItem;
import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;

import java.util.List;

public class CustomeListAdapter extends BaseAdapter{

	List<CustomeItem> data;
	Context mContext;
	View.OnClickListener onClickListener;
	
	public CustomeListAdapter(Context mContext,List<CustomeItem> data,
			View.OnClickListener onClickListener) {
		this.data = data;
		this.mContext = mContext;
		this.onClickListener = onClickListener;
	}
	
	public List<CustomeItem> getData() {
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 删除指定行的数据
	 * @param position
	 */
	public void remove(int position) {
		// Changes the caller's list directly and shifts later positions down by one;
		// notifyDataSetChanged rebuilds the rows, so the button tags match the new positions
		// again.
		data.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * 向指定行插入数据
	 * @param position
	 */
	public void insert(CustomeItem item, int position) {
		// Inserts before the item currently at position; a position equal to the list size appends
		// at the end.
		data.add(position,item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.a_lv_item_cutome, null);
		CustomeItem item = data.get(position);
		
		((TextView) view.findViewById(R.id.tv)).setText(item.getName());
		
		Button btn_star_enter = ((Button) view.findViewById(R.id.star_enter));
		// The shared listener reads this tag to know which item's star was pressed; because rows
		// are rebuilt after each change, the tag always matches the current list.
		btn_star_enter.setTag(position);
		btn_star_enter.setOnClickListener(onClickListener);
		// Items with isEnter show the selected star; all others show the theme's normal star.
		if (item.isEnter()) {
			btn_star_enter.setBackgroundResource(R.drawable.star_custome_selected);
		} else
			btn_star_enter.setBackgroundResource(ThemeManager.CUSTOM_STAR_NORMAL);
		
		return view;
	}

}
