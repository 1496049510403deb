/*
 * Lets the user pick one target book from a list of BookInfo, with a checkbox on each row. A click
 * on a row's checkbox stores that row's position in the public curSelected field. It then calls
 * notifyDataSetChanged so that every row is rebuilt, and only the chosen row is drawn as selected.
 * Callers read curSelected to learn the choice; -1 means nothing is chosen yet.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.daldetec.cherish.R;

import java.util.List;

/**
 * 账单选择要移动到的帐薄中的listview adpater
 *
 */
public class ChooseBookToMoveAdapter extends BaseAdapter {

	Context mContext;
	public int curSelected = -1;
	
	List<BookInfo> infos;

	public ChooseBookToMoveAdapter(Context mContext,List<BookInfo> infos) {
		this.infos = infos;
		this.mContext = mContext;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_choose_book_to_move, null);
		// 设置数据
		BookInfo info = infos.get(position);
		((TextView) view.findViewById(R.id.tv_content)).setText(info.getName());
		
		CheckBox cb = ((CheckBox) view.findViewById(R.id.cb));
		// The position is stored in the tag so the shared handler below knows which row was
		// clicked.
		cb.setTag(position);
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curSelected = (Integer)v.getTag();
				notifyDataSetChanged();
			}
		});
		// Only the row whose position equals curSelected is marked selected and every other row is
		// cleared, so at most one row looks chosen at a time.
		if (position == curSelected) {
			cb.setSelected(true);
		} else
			cb.setSelected(false);
		
		return view;
	}


}
