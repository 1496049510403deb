/*
 * Supplies a list of diary books for a pop-up list, with one row per BookInfo from the list given
 * to the constructor. Each row shows the book's name and its entry count followed by "篇". The lock
 * icon is made visible when TextUnit.checkStringGood accepts the book's password; unlike the grid,
 * the count stays visible.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.daldetec.cherish.R;
import com.tool.TextUnit;

import java.util.List;

/**
 * 弹出listview用的adapter
 *
 */
public class BookListAdapter extends BaseAdapter {

	Context mContext;
	List<BookInfo> bookList;

	public BookListAdapter(Context mContext, List<BookInfo> bookInfoList) {
		this.mContext = mContext;
		this.bookList = bookInfoList;
		
	}
	
	/**
	 * Returns the first book with a matching id, or null if none matches; the search is a linear
	 * scan over the list.
	 */
	public BookInfo getInfoById(int id) {
		for (BookInfo info : bookList) {
			if (info.getId() == id)
				return info;
		}
		return null;
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, so the lock icon starts from the layout's default and
		// only needs to be turned on here.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_books_as_list, null);

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		ImageView img_lock = (ImageView) view.findViewById(R.id.img_lock);

		BookInfo info = bookList.get(position);
		tv_name.setText(info.getName());
		tv_count.setText(info.getCount() + " 篇");
		
		if (TextUnit.checkStringGood(info.getPwd())) {
			img_lock.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
