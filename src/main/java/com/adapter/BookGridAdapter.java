/*
 * Supplies the home screen grid of diary books from a list of BookInfo, building one cell per
 * book. Each cell shows the book's name over a theme background from ThemeManager and its entry
 * count followed by "篇". A book whose password passes TextUnit.checkStringGood shows a lock icon
 * instead of the count. getInfoById lets callers find a book by id rather than by grid position.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.tool.TextUnit;

import java.util.List;

/**
 * 首页加载显示的那个grid的adapter
 * 
 */
public class BookGridAdapter extends BaseAdapter {

	Context mContext;
	List<BookInfo> bookList;

	public BookGridAdapter(Context mContext, List<BookInfo> bookInfoList) {
		this.mContext = mContext;
		this.bookList = bookInfoList;
		
	}
	
	/**
	 * Linear scan that returns the first book whose id matches, or null when none does.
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_diarybook, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		try {
			// Software layering is requested only on API 11 or higher, where setLayerType exists;
			// any exception from the call is ignored and the cell still renders.
			if (Build.VERSION.SDK_INT >= 11)
				tv_name.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
		tv_name.setBackgroundResource(ThemeManager.BOOK_ITEM_NAME_BG);

		ImageView img_bg = (ImageView) view.findViewById(R.id.img_bg);
		ImageView img_lock = (ImageView) view.findViewById(R.id.img_lock);

		img_bg.setBackgroundResource(ThemeManager.BOOK_ITEM_DEFAULT_BG);

		BookInfo info = bookList.get(position);
		tv_name.setText(info.getName());
		tv_count.setText(info.getCount() + " 篇");

		// For a book that passes the check, the count is hidden and the lock icon is shown in its
		// place.
		if (TextUnit.checkStringGood(info.getPwd())) {
			tv_count.setVisibility(View.GONE);
			img_lock.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
