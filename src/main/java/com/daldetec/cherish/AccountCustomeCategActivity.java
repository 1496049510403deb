/*
 * Lets the user rename, delete and add the account categories of one type, then writes them back
 * on leaving. The "type" extra picks the type: 1 selects the "outcome" array and any other value
 * selects "intcome". Names are read from the "_key_account_catge" setting JSON into dataList and
 * shown in a drag grid. Dialogs edit that list in place, and saveCatege stores it when the back
 * button or back key calls handleBack. dataList is shared by the grid adapter and every dialog, so
 * each edit ends with notifyDataSetChanged.
 */
package com.daldetec.cherish;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.sql.DButil;
import com.ui.DragGridView;
import com.ui.DragGridViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCustomeCategActivity extends MyParentActivity implements
		View.OnClickListener {
	DragGridView dragGridView;
	ArrayList<String> dataList;
	DragGridViewAdapter adapter;
	/**
	 * 1 selects outcome categories, and 1 is also the default when the extra is absent.
	 */
	int a_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_custome);
		a_type = getIntent().getIntExtra("type", 1);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		dragGridView = (DragGridView) findViewById(R.id.dragGridView);
		load();
	}

	/**
	 * dataList is filled from storage before the adapter is made, so the adapter wraps the filled
	 * list.
	 */
	void load() {
		dataList = new ArrayList<String>();
		getAccountCatgeArray();
		adapter = new DragGridViewAdapter(this, dataList, null);
		dragGridView.setAdapter(adapter);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				showModifyDialog(position);
			}
		});
	}

	/**
	 * Adds the "name" of each object in the chosen array to dataList. A missing setting leaves the
	 * list empty. A missing array, a parse error or an item without "name" throws, and the
	 * exception is swallowed. Names read before the failure stay in the list.
	 */
	void getAccountCatgeArray() {
		try {
			String targetArr = (a_type == 1) ? "outcome"
					: "intcome";
			String targetStr = DButil.getInstance(this).findSettingValue(
					"_key_account_catge");
			if (targetStr != null) {
				JSONObject jsonObject = new JSONObject(targetStr);
				JSONArray idsArray = jsonObject.getJSONArray(targetArr);
				if (idsArray != null) {
					int length = idsArray.length();
					for (int i = 0; i < length; i++) {
						String name = idsArray.getJSONObject(i)
								.getString("name");
						dataList.add(name);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	void showModifyDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_account_view_custiome_catege);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		et.setTag(position);
		et.setText(dataList.get(position));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String input = et.getText().toString();
						// Length counts UTF-16 units, so "餐饮" (2) passes and a five-character name
						// gets a toast while the dialog stays open.
						if (input.length() == 0) {
							Toast.makeText(AccountCustomeCategActivity.this,
									"不能为空", Toast.LENGTH_LONG).show();

						} else if (input.length() > 4) {
							Toast.makeText(AccountCustomeCategActivity.this,
									"不能超过四个字符", Toast.LENGTH_LONG).show();
						} else {
							dialog.dismiss();
							// Removing and then inserting at the same index replaces the name
							// without moving it in the grid.
							dataList.remove(position);
							dataList.add(position, input);
							adapter.notifyDataSetChanged();
						}
					}
				});
		dialog.findViewById(R.id.btn_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Only the in-memory list changes here; nothing is stored until saveCatege
						// runs on leaving.
						dataList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
		dialog.show();
	}

	/**
	 * An empty list returns early, so deleting every category leaves the stored array as it was.
	 */
	void saveCatege() {
		if (dataList.size() == 0)
			return;

		try {
			String targetArr = (a_type == 1) ? "outcome"
					: "intcome";

			// 保留另一类型的分类
			String oldStr = DButil.getInstance(this).findSettingValue(
					"_key_account_catge");
			// Starting from the stored object keeps the other type's array. A missing or
			// unparsable setting falls back to an empty object.
			JSONObject rootObject = new JSONObject();
			if (oldStr != null) {
				try {
					rootObject = new JSONObject(oldStr);
				} catch (JSONException e) {
					rootObject = new JSONObject();
				}
			}
			JSONArray jsonArray = new JSONArray();
			for (String s : dataList) {
				JSONObject itemObject = new JSONObject();
				itemObject.put("name", s);
				jsonArray.put(itemObject);
			}
			// Only the chosen key is replaced. For example, outcome ["餐饮","交通"] becomes
			// {"outcome":[{"name":"餐饮"},{"name":"交通"}]} with any "intcome" entry left untouched.
			rootObject.put(targetArr, jsonArray);
			String json_str = rootObject.toString();
			System.out.println(" saveCatege json_str is " + json_str);
			DButil.getInstance(this).addOrUpdateValue(
					"_key_account_catge", json_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showAddDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_account_add_custiome_catege);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String input = et.getText().toString();
						if (input.length() == 0) {
							Toast.makeText(AccountCustomeCategActivity.this,
									"不能为空", Toast.LENGTH_LONG).show();

						} else if (input.length() > 4) {
							Toast.makeText(AccountCustomeCategActivity.this,
									"不能超过四个字符", Toast.LENGTH_LONG).show();
						} else {
							dialog.dismiss();
							// New names go to the end of the grid and follow the same 1–4 length
							// rule as renaming.
							dataList.add(input);
							adapter.notifyDataSetChanged();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Saving runs before finish. RESULT_OK is returned even when nothing changed or saving failed.
	 */
	void handleBack() {
		saveCatege();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key sends it through handleBack, so edits are saved instead of
		// dropped by the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			handleBack();
			break;
		case R.id.btn_add:
			showAddDialog();
			break;
		default:
			break;
		}

	}
}
