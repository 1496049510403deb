/*
 * Feeds a list of books to choose from for a diary entry, showing each book's name plus a tip line
 * about its properties. getData returns the list the adapter displays, so a chosen position maps
 * straight back to its BookInfo.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.daldetec.cherish.R;
import com.tool.TextUnit;

import java.util.List;

public class AddDiaryChooseBookListAdapter extends BaseAdapter {

	List<BookInfo> data;
	Context mContext;

	public AddDiaryChooseBookListAdapter(Context context, List<BookInfo> data) {
		this.data = data;
		this.mContext = context;
	}

	/**
	 * This is the list passed to the constructor, so changes to it change what the adapter shows.
	 */
	public List<BookInfo> getData() {
		return data;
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
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_add_diary_choose_book, null);

		BookInfo info = data.get(position);

		TextView tv = (TextView) mView.findViewById(R.id.tv);
		tv.setText(info.getName());

		TextView tv_tip = (TextView) mView.findViewById(R.id.tv_tip);

		// The password check wins over the hidden flag: a book with both shows only the first tip,
		// and a book with neither hides the tip line entirely.
		if (TextUnit.checkStringGood(info.getPwd())) {
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("(属性: 加密本)");
		} else if (info.getIsHide() > 0) {
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("(属性: 不显示在时间轴)");
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		return mView;
	}

}
