/*
 * Lets the user view, add, rename and delete a list of tag names, kept in the app's settings store
 * as JSON. onCreate reads the stored tags into dataList, which backs the grid through mAdapter.
 * The add and modify dialogs change dataList in place, refresh the adapter, set RESULT_OK and
 * raise isChange. onPause writes the whole list back only when isChange is set.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.adapter.OneTextViewAdpater;
import com.sql.DButil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomeTagActivity extends Activity
{
	/**
	 * Holds the tag names in display order. Grid positions index straight into this list, so the
	 * modify and delete handlers rely on the position passed from the grid still being valid.
	 */
	ArrayList<String> dataList=new ArrayList<String>();
	OneTextViewAdpater mAdapter;
	
	/**
	 * Set by every successful add, rename or delete and never cleared, so after the first change
	 * every later pause saves again.
	 */
	boolean isChange=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be applied before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custome_tag);
		
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				showAddDialog();
			}
		});
		
		GridView gv=(GridView)findViewById(R.id.gv);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The clicked grid position doubles as the index into dataList.
				showModifyDialog(position);
			}
		});
		
		try{
			// Stored format is {"data":[{"name":"..."}, ...]}, the same shape saveTags writes.
			// When nothing is stored yet (null), the list starts empty.
			String targetStr=DButil.getInstance(this).findSettingValue("_key_tags");
			if(targetStr!=null){
				JSONObject jsonObj = new JSONObject(targetStr);
				JSONArray idsArray=jsonObj.getJSONArray("data");
				if(idsArray!=null){
					 int length = idsArray.length();
					 // Names keep their stored order. Duplicates are kept as they are.
					 for (int i = 0; i < length; i++)
					 {
						String name=idsArray.getJSONObject(i).getString("name");
						dataList.add(name);
					 }
				}
			}
		}catch(Exception e){
			
		}
		
		mAdapter=new OneTextViewAdpater(this, dataList);
		gv.setAdapter(mAdapter);
	}

	void showModifyDialog(final int position){
		final Dialog dialog=new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_tag_modify);
		dialog.setCanceledOnTouchOutside(true);
		
		final EditText et=(EditText)dialog.findViewById(R.id.et);
		et.setTag(position);
		et.setText(dataList.get(position));
		
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				String str=et.getText().toString();
				// Empty input only shows a toast and leaves the dialog open. Whitespace-only text
				// counts as non-empty.
				if(str.length()==0){
					Toast.makeText(CustomeTagActivity.this, "不能为空", Toast.LENGTH_LONG).show();
				}
				else{
					dialog.dismiss();
					// Removing and then inserting at the same index replaces the name in place.
					// For example, with [a,b,c], renaming position 1 to x gives [a,x,c].
					dataList.remove(position);
					dataList.add(position, str);
					mAdapter.notifyDataSetChanged();
					setResult(Activity.RESULT_OK);
					isChange=true;
				}
			}
		});
		
		dialog.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				// Deleting shifts later tags down one index. This is safe because each dialog is
				// built fresh from the position clicked at that moment.
				dataList.remove(position);
				mAdapter.notifyDataSetChanged();
				setResult(Activity.RESULT_OK);
				isChange=true;
			}
		});
		
		dialog.show();
	}

	void showAddDialog(){
		final Dialog dialog=new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_tag_add);
		dialog.setCanceledOnTouchOutside(true);
		
		final EditText et=(EditText)dialog.findViewById(R.id.et);
		
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				String str=et.getText().toString();
				if(str.length()==0){
					Toast.makeText(CustomeTagActivity.this, "不能为空", Toast.LENGTH_LONG).show();
				}
				else{
					dialog.dismiss();
					// New tags go to the end. The same empty-input check as the rename dialog
					// applies, and duplicates are not rejected.
					dataList.add(str);
					mAdapter.notifyDataSetChanged();
					setResult(Activity.RESULT_OK);
					isChange=true;
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Rebuilds the full JSON document from dataList and overwrites the "_key_tags" setting. A
	 * failure is only printed, so the stored tags stay as they were.
	 */
	void saveTags(){
		try
		{
			JSONObject obj = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			
			for (String n : dataList) {
				JSONObject jsonMap = new JSONObject();
				jsonMap.put("name", n);
				jsonArray.put(jsonMap);
			}
			obj.put("data", jsonArray);
			DButil.getInstance(this).addOrUpdateValue("_key_tags", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on pause rather than on each edit means a single write covers all edits made
		// while the screen was open.
		if(isChange){
			saveTags();
		}
	}
}
