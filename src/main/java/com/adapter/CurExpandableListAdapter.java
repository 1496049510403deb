/*
 * Shows income and expense records grouped by day in an expandable list. The group list holds one
 * day summary per entry, and childs holds that day's records at the same index. Group and child
 * views are recycled through holder objects kept in the view tags, so every field and visibility
 * is set on each call. The click listener is attached only to the picture button of records that
 * have pictures.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.AccountDayGroupEntiy;
import com.lorvivan.AccountInfo;
import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.tool.TextUnit;

import java.util.ArrayList;

/**
 * “收支”界面的adapter
 */
public class CurExpandableListAdapter extends BaseExpandableListAdapter{

	Context mContext;
	ArrayList<AccountDayGroupEntiy> group;
	ArrayList<ArrayList<AccountInfo>>  childs;
	View.OnClickListener clickListener;
	
	/**
	 * childs must parallel group: childs.get(i) holds the entries of group i, and getChildrenCount
	 * relies on this.
	 */
	public CurExpandableListAdapter(Context mContext,ArrayList<AccountDayGroupEntiy> group,
			ArrayList<ArrayList<AccountInfo>>  childs, android.view.View.OnClickListener listener){
		this.mContext = mContext;
		this.group = group;
		this.childs =  childs;
		this.clickListener = listener;
	}
	
	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds states that they do not follow an entry when the
		// data changes.
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// ids are positions, which change when entries are added or removed
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A new view is inflated only when convertView is null; otherwise the holder saved in its
		// tag is reused.
		GrouHolder holder = null;
		if (convertView ==null) {
			holder = new GrouHolder();
			convertView= LayoutInflater.from(mContext).inflate(
					R.layout.cur_account_group_view, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_num_count = (TextView) convertView.findViewById(R.id.tv_num_count);
			convertView.setTag(holder);
		} else
			holder = (GrouHolder) convertView.getTag();
		
		AccountDayGroupEntiy groupEntiy = group.get(groupPosition);
		holder.tv_day.setText(TextUnit.getDay(groupEntiy.getDate())+"日 "+
		TextUnit.getWeek(groupEntiy.getDate()));
		String count_str ;
		// Both amounts are shown only when both are positive, and income alone when only income is
		// positive. Any other case shows expense, including a day where both are zero. For
		// example, in=50 and out=0 gives "收入: " plus the formatted 50.
		if (groupEntiy.getIn() > 0 && groupEntiy.getOut() > 0) {
			count_str = "收入: "+TextUnit.makeMoney(groupEntiy.getIn())+"  支出: "+
							TextUnit.makeMoney(groupEntiy.getOut());
		} else if (groupEntiy.getIn() > 0){
			count_str = "收入: "+TextUnit.makeMoney(groupEntiy.getIn());
		} else
			count_str = "支出: "+TextUnit.makeMoney(groupEntiy.getOut());
		holder.tv_num_count.setText(count_str);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView ==null) {
			holder = new ChildHolder();
			convertView= LayoutInflater.from(mContext).inflate(
					R.layout.cur_account_child_view, null);
			holder.tv_categ = (TextView) convertView.findViewById(R.id.tv_categ);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.line_child = (TextView) convertView.findViewById(R.id.line_child);
			holder.line_group = (TextView) convertView.findViewById(R.id.line_group);
			holder.img = (ImageView) convertView.findViewById(R.id.btn_pic);
			convertView.setTag(holder);
		} else
			holder = (ChildHolder) convertView.getTag();
		
		AccountInfo info = childs.get(groupPosition).get(childPosition);
		// Must run before getDisplayStr so that the category text has been computed for this
		// record.
		info.lazyLoadDisplayData();//动态计算下显示文字
		holder.tv_categ.setText(info.getDisplayStr());
		holder.tv_num.setText(TextUnit.makeMoney(info.getNum()));
		// Type 1 is drawn in the expense color and any other type in the income color.
		if (info.getType() == 1) {
			holder.tv_num.setTextColor(mContext.getResources().
					getColor(ThemeManager.ACCOUNT_OUT_COLOR));
		} else
			holder.tv_num.setTextColor(mContext.getResources().
					getColor(ThemeManager.ACCOUNT_IN_COLOR));
		
		// Views are recycled, so both states are set on every call. The divider above a record is
		// hidden only for a day's first record, and the divider below is shown only for its last
		// record.
		if (childPosition == 0) {
			holder.line_child.setVisibility(View.GONE);
		} else
			holder.line_child.setVisibility(View.VISIBLE);
		
		if (childPosition == childs.get(groupPosition).size() - 1) {
			holder.line_group.setVisibility(View.VISIBLE);
		} else
			holder.line_group.setVisibility(View.GONE);
		
		// getPics must be non-null here. An empty string means the record has no pictures;
		// otherwise the string goes into the tag so the click listener can read it.
		if (!info.getPics().equals("")) {
			holder.img.setTag(info.getPics());
			holder.img.setOnClickListener(clickListener);
			holder.img.setVisibility(View.VISIBLE);
		} else
			holder.img.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class GrouHolder {
		TextView tv_day;
		TextView tv_num_count;
	}
	
	class ChildHolder {
		TextView tv_categ;
		TextView tv_num;
		TextView line_child;
		TextView line_group;
		
		ImageView img;
	}

}
