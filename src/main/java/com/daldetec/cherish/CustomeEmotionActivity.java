/*
 * Keeps a list of short custom labels shown in a grid. Tapping an entry edits or deletes it, and
 * the add button appends one. onCreate loads the list from the "_key_emotions" setting in the form
 * {"data":[{"name":...}]}, and the dialogs change dataList in place and refresh the adapter.
 * onPause writes the whole list back in the same form, but only after some change has set
 * isChange. Each change also sets RESULT_OK for the caller.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.adapter.OneTextViewAdpater;
import com.sql.DButil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomeEmotionActivity extends Activity {

	OneTextViewAdpater mAdapter;
	ArrayList<String> dataList = new ArrayList<>();
	/**
	 * Set by any add, edit or delete, and checked in onPause so that an unchanged list is never
	 * rewritten.
	 */
	boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_custome_emotion);
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomeEmotionActivity.this.finish();
			}
		});
		this.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomeEmotionActivity.this.showAddDialog();
			}
		});
		GridView gv = (GridView) this.findViewById(R.id.gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomeEmotionActivity.this.showModifyDialog(position);
			}
		});

		// A missing setting leaves the list empty. If an item fails to parse, the exception stops
		// the loop and only the entries read before it are kept.
		try {
			String targetStr = DButil.getInstance(this).findSettingValue("_key_emotions");
			if (targetStr != null) {
				JSONArray idsArray = new JSONObject(targetStr).getJSONArray("data");
				if (idsArray != null) {
					int length = idsArray.length();
					for (int i = 0; i < length; i++) {
						String name = idsArray.getJSONObject(i).getString("name");
						dataList.add(name);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter = new OneTextViewAdpater(this, dataList);
		gv.setAdapter(mAdapter);
	}

	/**
	 * position comes straight from the grid and is used as an index into dataList.
	 */
	void showModifyDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_custome_emotion_modify);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		et.setTag(position);
		et.setText(dataList.get(position));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = et.getText().toString();
				// An entry must be 1 or 2 chars as Java counts UTF-16 units, so one emoji made of
				// a surrogate pair already uses both. Invalid input shows a toast and keeps the
				// dialog open.
				if (str.length() == 0) {
					Toast.makeText(CustomeEmotionActivity.this, "不能为空", Toast.LENGTH_LONG).show();
				} else if (str.length() > 2) {
					Toast.makeText(CustomeEmotionActivity.this, "不能超过2个字符", Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					// Remove followed by insert at the same index replaces the entry without
					// moving it in the grid.
					dataList.remove(position);
					dataList.add(position, str);
					mAdapter.notifyDataSetChanged();
					CustomeEmotionActivity.this.setResult(RESULT_OK);
					isChange = true;
				}
			}
		});
		dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Deleting shifts every later entry one place left.
				dataList.remove(position);
				mAdapter.notifyDataSetChanged();
				CustomeEmotionActivity.this.setResult(RESULT_OK);
				isChange = true;
			}
		});
		dialog.show();
	}

	void showAddDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_custome_emotion_add);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = et.getText().toString();
				if (str.length() == 0) {
					Toast.makeText(CustomeEmotionActivity.this, "不能为空", Toast.LENGTH_LONG).show();
				} else if (str.length() > 2) {
					Toast.makeText(CustomeEmotionActivity.this, "不能超过2个字符", Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					// New entries go to the end of the grid.
					dataList.add(str);
					mAdapter.notifyDataSetChanged();
					CustomeEmotionActivity.this.setResult(RESULT_OK);
					isChange = true;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Writes the whole list, even an empty one, over the previous value; failures are only
	 * printed.
	 */
	void saveEmotions() {
		try {
			JSONObject rootObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (String s : dataList) {
				JSONObject itemObject = new JSONObject();
				itemObject.put("name", s);
				jsonArray.put(itemObject);
			}
			rootObject.put("data", jsonArray);
			DButil.getInstance(this).addOrUpdateValue("_key_emotions", rootObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause also runs when the screen finishes, so leaving by the back button saves too.
		if (isChange) {
			this.saveEmotions();
		}
	}
}
