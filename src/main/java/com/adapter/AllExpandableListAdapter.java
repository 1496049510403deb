/*
 * Shows each AccountMonthGroupEntiy as a flat group row with its month, income, spending and
 * balance, formatted through TextUnit and coloured from ThemeManager. getGroupView either reuses a
 * recycled row through its GroupHolder tag or inflates a new one. The child methods answer zero,
 * null and false, so the expandable list never asks for child views. The month list is the
 * caller's own and is read live, so the caller must call notifyDataSetChanged after changing it.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.lorvivan.AccountMonthGroupEntiy;
import com.tool.TextUnit;

import java.util.ArrayList;

/**
 * The year view of the bookkeeping module: one group per month with income, spending and
 * balance. Groups have no children; a tap opens the month's detail screen instead.
 */
public class AllExpandableListAdapter extends BaseExpandableListAdapter {

	Context mContext;
	/**
	 * The constructor keeps this reference, and getGroup hands these same entity objects back to
	 * the caller.
	 */
	ArrayList<AccountMonthGroupEntiy> groups;

	public AllExpandableListAdapter(Context context, ArrayList<AccountMonthGroupEntiy> groups) {
		this.mContext = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Returns the AccountMonthGroupEntiy; the caller reads its start and end.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Because every group returns zero, each group is a leaf, and the null from getChild never
		// reaches callers.
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are plain positions, which shift when the caller inserts or removes a
		// month.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_item_all_expand_group, null);
			holder = new GroupHolder();
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_in = (TextView) convertView.findViewById(R.id.tv_in);
			holder.tv_out = (TextView) convertView.findViewById(R.id.tv_out);
			holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		AccountMonthGroupEntiy entiy = groups.get(groupPosition);
		// Only the start date labels the row, as its month number followed by 月; the stored end
		// date is not shown.
		holder.tv_month.setText(TextUnit.getMonth(entiy.getS_date()) + "月");
		holder.tv_month.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		holder.tv_in.setText("收入: " + TextUnit.makeMoney(entiy.getIn()));
		holder.tv_in.setTextColor(mContext.getResources().getColor(ThemeManager.ACCOUNT_IN_COLOR));
		holder.tv_out.setText("支出: " + TextUnit.makeMoney(entiy.getOut()));
		holder.tv_out.setTextColor(mContext.getResources().getColor(ThemeManager.ACCOUNT_OUT_COLOR));
		// The balance is shown as stored in the entity, not recomputed here from in and out.
		holder.tv_balance.setText("结余: " + TextUnit.makeMoney(entiy.getBalance()));
		holder.tv_balance.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Never called: no group has children.
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		TextView tv_month;
		TextView tv_in;
		TextView tv_out;
		TextView tv_balance;
	}
}
