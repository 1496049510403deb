/*
 * Binds each AccountInfo in the caller's list to a row of three texts. getView either reuses a
 * recycled row through its ViewHolder tag or inflates a new one, then fills in the date, the
 * display text and the amount. The list is read live on every call, so the caller must call
 * notifyDataSetChanged after changing it. getItemId returns the position, so ids are not stable
 * when the list changes.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.lorvivan.AccountInfo;
import com.tool.TextUnit;

import java.util.List;

/**
 * The entries of one category in the statistics range: date, category with remark, amount.
 */
public class AccountStatisDetailListAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The constructor keeps this reference rather than a copy, and getCount and getView read it
	 * live, so a null list fails on first use.
	 */
	List<AccountInfo> infos;

	public AccountStatisDetailListAdapter(Context context, List<AccountInfo> infos) {
		this.mContext = context;
		this.infos = infos;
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
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle; the new row keeps its three
		// TextViews in a ViewHolder tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_item_account_statis_detail, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_categ = (TextView) convertView.findViewById(R.id.tv_categ);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountInfo info = infos.get(position);
		// The display text is worked out from the category code and remark on first use.
		info.lazyLoadDisplayData();
		holder.tv_date.setText(TextUnit.getTimeStrYYMMDD(info.getDate()));
		holder.tv_categ.setText(info.getDisplayStr());
		// The colour is set on every bind, so a recycled row takes the current ThemeManager base
		// colour.
		holder.tv_categ.setTextColor(mContext.getResources().getColor(ThemeManager.TEXT_COLOR_BASE));
		holder.tv_num.setText(TextUnit.makeMoney(info.getNum()));
		// Type 1 is spending; any other type is income.
		if (info.getType() == 1) {
			holder.tv_num.setTextColor(mContext.getResources().getColor(ThemeManager.ACCOUNT_OUT_COLOR));
		} else {
			holder.tv_num.setTextColor(mContext.getResources().getColor(ThemeManager.ACCOUNT_IN_COLOR));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_categ;
		TextView tv_num;
	}
}
