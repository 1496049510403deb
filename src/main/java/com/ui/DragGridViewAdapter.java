package com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;

import java.util.List;

/**
 * Shows the caller's strings, one cell each, for DragGridView. Moves change the caller's list in
 * place and are told to the listener (null allowed), so that the caller can move its own items
 * the same way.
 */
public class DragGridViewAdapter extends BaseAdapter {

	public interface SwapListener {
		/**
		 * The item at draggedPos moved to destPos, the items between shifting by one; dir is true
		 * when it moved forward (draggedPos < destPos).
		 */
		void onSwap(boolean dir, int draggedPos, int destPos);

		/** The item at index moved to the top. */
		void onTopSwap(int index);
	}

	Context mContext;
	List<String> mList;
	SwapListener mListener;
	/** The cell left empty while its item is being dragged, -1 for none. */
	int hidePosition = -1;

	public DragGridViewAdapter(Context context, List<String> list, SwapListener listener) {
		mContext = context;
		mList = list;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_drag_grid, parent, false);
		}
		tv.setText(mList.get(position));
		tv.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		return tv;
	}

	/**
	 * Moves the item at index to the top. The caller refreshes the grid.
	 */
	public void setTop(int index) {
		String item = mList.remove(index);
		mList.add(0, item);
		if (mListener != null)
			mListener.onTopSwap(index);
	}

	/**
	 * Moves the item at draggedPos to destPos (DragGridView, while dragging).
	 */
	void swap(int draggedPos, int destPos) {
		String item = mList.remove(draggedPos);
		mList.add(destPos, item);
		if (mListener != null)
			mListener.onSwap(draggedPos < destPos, draggedPos, destPos);
		notifyDataSetChanged();
	}

	void setHidePosition(int position) {
		hidePosition = position;
		notifyDataSetChanged();
	}
}
