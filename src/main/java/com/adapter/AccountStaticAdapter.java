/*
 * Lists statistics rows, each showing a name, a money amount, its share of a caller-supplied total
 * as a percentage, and a colored dot. getView reads from the list and the total passed to the
 * constructor and inflates a new row on each call, so rows keep no state between calls.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivan.StatiInfo;
import com.daldetec.cherish.R;
import com.daldetec.cherish.ThemeManager;
import com.tool.TextUnit;

import java.text.DecimalFormat;
import java.util.List;

public class AccountStaticAdapter extends BaseAdapter {

	List<StatiInfo> infos;
	Context mContext;
	/**
	 * Denominator for every row's percentage; it is set once and never recomputed from the list.
	 */
	double totalNum;

	public AccountStaticAdapter(Context context, List<StatiInfo> infos,
			double totalNum) {
		this.infos = infos;
		this.mContext = context;
		this.totalNum = totalNum;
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
				R.layout.lv_item_account_static, null);

		StatiInfo info = infos.get(position);

		TextView tv_dot = (TextView) mView.findViewById(R.id.dot);
		TextView tv_name = (TextView) mView.findViewById(R.id.tv_name);
		TextView tv_precent = (TextView) mView.findViewById(R.id.tv_precent);
		TextView tv_num = (TextView) mView.findViewById(R.id.tv_num);

		tv_name.setText(info.getName());
		tv_num.setText(TextUnit.makeMoney(info.getNums()));
		String percent_str;
		float i_num = info.getNums();
		DecimalFormat df = new DecimalFormat("#0.00");
		// Both zero checks keep the division defined; e.g. 25 of a total of 200 gives 0.125 * 100,
		// formatted as "12.50%", while a zero amount or a zero total shows "0.00%".
		if (i_num != 0 && totalNum != 0)
			percent_str = df.format((i_num / totalNum) * 100) + "%";
		else
			percent_str = "0.00%";

		tv_precent.setText(percent_str);
		
		// Rows 0 to 9 each take their own STATIS_COLORS entry; every row from 10 on shares entry
		// 10.
		if(position<10)
			tv_dot.setTextColor(mContext.getResources().getColor(ThemeManager.STATIS_COLORS[position]));
		else{
			tv_dot.setTextColor(mContext.getResources().getColor(ThemeManager.STATIS_COLORS[10]));
		}

		return mView;
	}

}
