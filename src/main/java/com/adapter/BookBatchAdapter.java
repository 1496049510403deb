/*
 * Shows diary entries with a checkbox each for batch actions, keeping which positions are checked
 * in a map keyed by list position. The constructor marks every position unchecked; select,
 * toggleAllSelect and selectByTime change the map and then call notifyDataSetChanged, so getView
 * redraws each checkbox from it. Selection follows positions, not the entries themselves.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.R;
import com.tool.TextUnit;

import java.util.HashMap;
import java.util.List;

public class BookBatchAdapter extends BaseAdapter {

	List<DiaryInfo> infos;
	Context mContext;

	public BookBatchAdapter(Context context, List<DiaryInfo> infos) {
		this.infos = infos;
		this.mContext = context;
		// The isSelected field initializer runs before this body, so the map exists here; every
		// index from 0 to size-1 gets an entry, which getView and getSelectedCount read.
		for (int i = 0; i < infos.size(); i++) {
			isSelected.put(i, false);
		}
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
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_book_batch, null);

		DiaryInfo info = infos.get(position);
		String t_c = info.getContent();
		// A title, when present, is put in brackets before the content, e.g. "[Trip] Went hiking".
		if (TextUnit.checkStringGood(info.getTitle())) {
			t_c = "[" + info.getTitle() + "] " + info.getContent();
		}
		TextView tv_content = (TextView) mView.findViewById(R.id.tv_content);
		tv_content.setText(t_c);
		TextView tv_date = (TextView) mView.findViewById(R.id.tv_date);
		tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(info.getDate()));
		CheckBox cb = (CheckBox) mView.findViewById(R.id.cb);
		cb.setChecked(getIsSelected().get(position));

		return mView;
	}

	/**
	 * ---------下面部分用来记录点击位置(实现Checkbox多选) -----------
	 */
	boolean isAllSelected;// 当前是否全部选中了
	/**
	 * Position-to-checked map handed out by getIsSelected; changes made through that reference
	 * show up in getView on the next redraw.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * 全选触发
	 */
	public boolean toggleAllSelect() {
		// The branch follows the isAllSelected flag, not the map: select and selectByTime never
		// change the flag, so after manual checks the next toggle still selects all if the flag
		// was false.
		if (!isAllSelected) {
			isAllSelected = true;
			for (int i = 0; i < infos.size(); i++) {
				isSelected.put(i, true);
			}
			notifyDataSetChanged();// 记得这里要刷新
		} else {
			isAllSelected = false;
			for (int i = 0; i < infos.size(); i++) {
				isSelected.put(i, false);
			}
			notifyDataSetChanged();
		}
		return isAllSelected;
	}

	public void selectByTime(long startTime, long endTime) {

		for (int i = 0; i < infos.size(); i++) {
			DiaryInfo info = infos.get(i);
			// Both bounds are inclusive, and matching rows are only added: rows already checked
			// outside the range stay checked.
			if (info.getDate() >= startTime && info.getDate() <= endTime) {
				isSelected.put(i, true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取选中的数量
	 */
	public int getSelectedCount() {
		int nums = 0;
		for (int i = 0; i < infos.size(); i++) {
			if (isSelected.get(i))
				nums++;
		}
		return nums;
	}

	/**
	 * 切换一个点击位置的选中状态
	 */
	public void select(int position) {
		if (isSelected.get(position)) {
			isSelected.put(position, false);
		} else {
			isSelected.put(position, true);
		}
		notifyDataSetChanged();
	}
}
