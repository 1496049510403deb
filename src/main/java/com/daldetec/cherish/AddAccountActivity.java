/*
 * Creates or edits one account entry, either an expense or an income, with an amount, a category,
 * a date, a remark and photos, and writes it through DButil. The amount is typed on an on-screen
 * calculator whose listeners all edit the shared buffer myString. btn_ok shows "=" while an
 * expression is pending and "OK" once a single number remains, and only then saves. The category
 * is either a built-in two-level pick, stored as "one@#@two", or a custom name from the grid,
 * stored as the plain name. Photos live in the static list pics, which onCreate fills when
 * editing, save writes to disk and onDestroy recycles and clears.
 */
package com.daldetec.cherish;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AccountCategAdapter;
import com.adapter.GridViewCustomeCatgeAdapter;
import com.lorvivan.AccountCategoryHelper;
import com.lorvivan.AccountInfo;
import com.lorvivan.AccountMyPhoto;
import com.sql.DButil;
import com.tool.BitmapUnit;
import com.tool.TextUnit;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAccountActivity extends MyParentActivity implements View.OnClickListener {
	/**
	 * 1 means expense and anything else means income (btn_in sets 2); it selects the built-in
	 * tables, the JSON array loadMyCatge reads and the "type" extra.
	 */
	int a_type;
	AccountInfo curInfo;
	TextView tv_date, tv_cate, tv_num, tv_add_type;
	Button btn_delete, btn_ok, btn_out, btn_in, btn_remark,
			btn_custome_cate, btn_pics;
	long cur_date;
	/**
	 * Indices into the first-level and second-level built-in category tables; a custom category
	 * leaves them at 0.
	 */
	int one, two;
	/**
	 * The display's empty state: digit keys replace it, and the operator, cancel and dot keys
	 * shake instead of acting on it.
	 */
	private String zero_str = "0.00";
	GridView gridView_catges;
	GridViewCustomeCatgeAdapter catges_adapter;
	ArrayList<String> myCatges_list;
	/**
	 * Holds at most one + or - at a time, as in "12.5+3", because OperatorClick folds an existing
	 * expression before adding another operator.
	 */
	StringBuffer myString;
	String catgeStr, remarkStr = "";
	public static final String KEY_INFO = "info";

	/**
	 * Static, so it outlives this instance; entries are appended here, and only onDestroy empties
	 * it.
	 */
	public static List<AccountMyPhoto> pics = new ArrayList<AccountMyPhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before the layout is inflated, or the views keep the default
		// theme.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		MyActivityManager.getInstance().pushOneActivity(this);
		myString = new StringBuffer("");
		findViewById(R.id.btn_back).setOnClickListener(this);

		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		btn_out = (Button) findViewById(R.id.btn_out);
		btn_out.setOnClickListener(this);

		btn_in = (Button) findViewById(R.id.btn_in);
		btn_in.setOnClickListener(this);

		tv_cate = (TextView) findViewById(R.id.tv_cate);
		tv_num = (TextView) findViewById(R.id.tv_num);

		tv_add_type = (TextView) findViewById(R.id.tv_add_type);
		tv_add_type.setOnClickListener(this);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);

		gridView_catges = (GridView) findViewById(R.id.gridView_catges);

		btn_remark = (Button) findViewById(R.id.btn_remark);
		btn_remark.setOnClickListener(this);

		btn_custome_cate = (Button) findViewById(R.id.btn_custome_cate);
		btn_custome_cate.setOnClickListener(this);

		btn_pics = (Button) findViewById(R.id.btn_pics);
		btn_pics.setOnClickListener(this);

		handleCalculatePanel();

		// A missing extra means a new entry; otherwise every field is loaded from the entry being
		// edited.
		curInfo = (AccountInfo) getIntent().getSerializableExtra(KEY_INFO);
		if (curInfo == null) {
			// 添加
			btn_delete.setVisibility(View.GONE);
			// 默认添加支出
			a_type = 1;
			// Starting from zero_str lets the first digit replace it instead of being appended.
			myString.append(zero_str);
			tv_num.setText(myString);
			cur_date = System.currentTimeMillis();
			tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(cur_date));
			one = 0;
			two = 0;
			// With one = two = 0 this shows the first built-in expense category and sets catgeStr
			// to "0@#@0".
			setCategoryStr();

			btn_pics.setText("图片 0");

		} else {
			// 编辑
			a_type = curInfo.getType();
			myString.append(TextUnit.makeMoney(curInfo.getNum()));
			tv_num.setText(myString);
			cur_date = curInfo.getDate();
			tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(cur_date));
			if (TextUnit.checkStringGood(curInfo.getRemark())) {
				remarkStr = curInfo.getRemark();
				btn_remark.setText(remarkStr);
			} else {
				remarkStr = "";
				btn_remark.setText("写备注");
			}

			// Built-in picks were saved as "one@#@two", e.g. "2@#@1"; any other text is a custom
			// name.
			if (curInfo.getCategory().contains("@#@")) {
				String strs[] = curInfo.getCategory().split("@#@");
				one = Integer.valueOf(strs[0]);
				two = Integer.valueOf(strs[1]);
				setCategoryStr();
			} else {
				// 自定义的分类
				catgeStr = curInfo.getCategory();
				tv_cate.setText(catgeStr);
				one = 0;
				two = 0;
			}

			if (a_type == 1) {
				btn_out.setBackgroundResource(ThemeManager.TAG_L_PRE);
				btn_in.setBackgroundResource(ThemeManager.TAG_R_NOR);
			} else {
				btn_out.setBackgroundResource(ThemeManager.TAG_L_NOR);
				btn_in.setBackgroundResource(ThemeManager.TAG_R_PRE);
			}
			// 图片显示
			Log.v("v", "curInfo.getPics() : " + curInfo.getPics());
			// Names were stored each followed by "@#@", e.g. "a.jpg@#@b.jpg@#@"; empty pieces are
			// skipped.
			String[] photos = curInfo.getPics().split("@#@");
			for (int i = 0; i < photos.length; i++) {
				String p = photos[i];
				if (p != null && !p.equals("")) {
					Bitmap bitmap = getBitmap(MainActivity.FOLDER_ACCOUNT_PIC_PATH
							+ "/" + p);
					// A file that is missing or fails to decode is dropped, so the next save
					// leaves its name out.
					if (bitmap != null) {
						AccountMyPhoto myPhoto = new AccountMyPhoto(bitmap, p);
						pics.add(myPhoto);
					}
				}
			}
			btn_pics.setText("图片 " + pics.size());
		}// 编辑

		myCatges_list = new ArrayList<String>();
		// Runs after a_type is set, since a_type picks which custom list to read.
		loadMyCatge();
	}

	/**
	 * Rebuilds the custom-category grid from the "_key_account_catge" setting, a JSON object whose
	 * "outcome" or "intcome" array holds objects with a "name". Any parse error is swallowed,
	 * keeping the names read so far. A new adapter is made each call, so a previous grid selection
	 * is lost.
	 */
	void loadMyCatge() {
		myCatges_list.clear();
		try {
			String targetArrName;
			if (a_type == 1) {
				// 支出
				targetArrName = "outcome";
			} else {
				// 收入
				targetArrName = "intcome";
			}
			String targetStr = DButil.getInstance(this).findSettingValue(
					"_key_account_catge");
			// No stored setting leaves the grid empty.
			if (targetStr != null) {
				JSONObject jsonObject = new JSONObject(targetStr);
				// 取得targetArrName 下面的字段
				JSONArray idsArray = jsonObject.getJSONArray(targetArrName);
				if (idsArray != null) {
					int length = idsArray.length();
					for (int i = 0; i < length; i++) {
						String name = idsArray.getJSONObject(i).getString("name");
						myCatges_list.add(name);
					}
				}
			}
		} catch (Exception e) {

		}
		catges_adapter = new GridViewCustomeCatgeAdapter(this, myCatges_list);
		gridView_catges.setAdapter(catges_adapter);
		gridView_catges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a custom category overwrites catgeStr with the plain name, so save
				// stores it as custom; one and two are left as they were.
				catges_adapter.setSelectedPosition(position);
				catges_adapter.notifyDataSetChanged();
				catgeStr = myCatges_list.get(position);
				tv_cate.setText(catgeStr);
			}
		});
	}

	/**
	 * 计算器面板处理
	 */
	void handleCalculatePanel() {
		// btn_ok doubles as "=": EqualClick decides what to do from its current text.
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new EqualClick());
		NumberClick numClick = new NumberClick();
		findViewById(R.id.btn_num1).setOnClickListener(numClick);
		findViewById(R.id.btn_num2).setOnClickListener(numClick);
		findViewById(R.id.btn_num3).setOnClickListener(numClick);
		findViewById(R.id.btn_num4).setOnClickListener(numClick);
		findViewById(R.id.btn_num5).setOnClickListener(numClick);
		findViewById(R.id.btn_num6).setOnClickListener(numClick);
		findViewById(R.id.btn_num7).setOnClickListener(numClick);
		findViewById(R.id.btn_num8).setOnClickListener(numClick);
		findViewById(R.id.btn_num9).setOnClickListener(numClick);
		findViewById(R.id.btn_zero).setOnClickListener(numClick);
		findViewById(R.id.btn_dot).setOnClickListener(numClick);

		OperatorClick operatorClick = new OperatorClick();
		findViewById(R.id.btn_subtract).setOnClickListener(operatorClick);
		findViewById(R.id.btn_plus).setOnClickListener(operatorClick);
		findViewById(R.id.btn_cancle).setOnClickListener(new CancleClick());
	}

	/**
	 * Shows the built-in second-level name for (one, two) and encodes the pick; both indices must
	 * be in range for the current type's table.
	 */
	void setCategoryStr() {
		String childStr;
		if (a_type == 1) {
			childStr = AccountCategoryHelper.OUT_CATEG2[one][two];
		} else {
			childStr = AccountCategoryHelper.IN_CATEG2[one][two];
		}
		tv_cate.setText(childStr);
		catgeStr = one + "@#@" + two;
	}

	/**
	 * Reached only when btn_ok reads "OK", so myString holds a single number; "12." parses as
	 * 12.0, and zero or "0.00" gets the toast instead.
	 */
	void save() {
		float curNum = Float.valueOf(myString.toString());

		if (curNum <= 0) {
			Toast.makeText(this, "请输入金额", Toast.LENGTH_LONG).show();
		} else {
			// 保存图片
			String photos_str = "";
			for (int i = 0; i < pics.size(); i++) {
				AccountMyPhoto myPhoto = pics.get(i);
				String photo;
				// A null name marks a photo not yet on disk; it is written out under a fresh name
				// from getPicPhotoName.
				if (myPhoto.name == null) {
					photo = BitmapUnit.saveBitmapAsFile(myPhoto.bitmap,
							MainActivity.FOLDER_ACCOUNT_PIC_PATH,
							getPicPhotoName());
				} else {
					photo = myPhoto.name;
				}
				photos_str += photo + "@#@";
			}
			Log.v("v", " photos_str  is " + photos_str);

			if (curInfo == null) {
				// 插入
				DButil.getInstance(this).insertAccount(a_type,
						Float.valueOf(myString.toString()), catgeStr, cur_date,
						remarkStr, photos_str);
			} else {
				// 更新
				DButil.getInstance(this).updateAccount(curInfo.getId(), a_type,
						Float.valueOf(myString.toString()), catgeStr, cur_date,
						remarkStr, photos_str);
			}
			// Reports success to the starting activity before closing.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Only reachable when editing, because btn_delete is hidden when adding, so curInfo is
	 * non-null here. Photo files are removed first, then the database row. Photos with a null name
	 * were never written and have no file.
	 */
	void delete() {
		// 删除图片.
		for (AccountMyPhoto myPhoto : pics) {
			try {
				if (myPhoto.name != null) {
					File f = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH
							+ "/" + myPhoto.name);
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		DButil.getInstance(this).deleteAccountById(curInfo.getId());
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the custom-category screen; the grid is reloaded only when it returns RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 100) {
			// 刷新分类列表
			loadMyCatge();
		}
		// 200 is the picture screen; the count is re-read from pics whatever the result code.
		if (requestCode == 200) {
			// 刷新下图片列表
			btn_pics.setText("图片 " + pics.size());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收bitmap
		for (AccountMyPhoto p : pics) {
			try {
				// Skips bitmaps already recycled, so a second pass does not fail.
				if (p.bitmap != null && !p.bitmap.isRecycled()) {
					p.bitmap.recycle();
				}
			} catch (Exception e) {

			}
		}
		// Leaves the static list empty for the next time this screen opens.
		pics.clear();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_out:
			// Switching type resets to the first built-in category of the new type and reloads the
			// custom grid from the other JSON array.
			a_type = 1;
			one = 0;
			two = 0;
			setCategoryStr();
			loadMyCatge();
			btn_out.setBackgroundResource(ThemeManager.TAG_L_PRE);
			btn_in.setBackgroundResource(ThemeManager.TAG_R_NOR);
			break;
		case R.id.btn_in:
			a_type = 2;
			one = 0;
			two = 0;
			setCategoryStr();
			loadMyCatge();
			btn_out.setBackgroundResource(ThemeManager.TAG_L_NOR);
			btn_in.setBackgroundResource(ThemeManager.TAG_R_PRE);
			break;

		case R.id.btn_delete:
			delete();
			break;
		case R.id.tv_add_type:
			showChooseCategDialog();
			break;
		case R.id.tv_date:
			showDatePickDialog();
			break;
		case R.id.btn_remark:
			showRemarkDialog();
			break;

		case R.id.btn_custome_cate:
			intent = new Intent(this, AccountCustomeCategActivity.class);
			// Passes the current type so the custom-category screen gets the matching kind.
			intent.putExtra("type", a_type);
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_pics:
			intent = new Intent(this, AccountPicActivity.class);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}

	void showDatePickDialog() {
		Calendar cal = Calendar.getInstance();
		// The picker opens on the entry's current date; the callback replaces cur_date and its
		// label.
		cal.setTimeInMillis(cur_date);
		CommonHelper.showDatePicker(this, cal, new MyCallBack.MyCallBackLong() {
			@Override
			public void callBacklong(long time) {
				cur_date = time;
				tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(time));
			}
		});
	}

	void showRemarkDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_add_account_remark);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		// The dialog opens on the existing remark; confirming an empty text puts back the "写备注"
		// placeholder label.
		if (remarkStr != null) {
			et.setText(remarkStr);
		}
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						remarkStr = et.getText().toString();
						if (remarkStr.equals("")) {
							btn_remark.setText("写备注");
						} else {
							btn_remark.setText(remarkStr);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	String[] categ1, categ2;
	ListView lv1, lv2;
	AccountCategAdapter accountCategAdapter1, accountCategAdapter2;
	String[][] parent2;

	/**
	 * The two lists start on the current (one, two). Picking a first-level row resets two to 0 and
	 * rebuilds the second list from parent2. Nothing changes outside the dialog until OK is
	 * pressed.
	 */
	void showChooseCategDialog() {
		// 两级分类

		if (a_type == 1) {
			categ1 = AccountCategoryHelper.OUT_CATEG1;
			categ2 = AccountCategoryHelper.OUT_CATEG2[one];
			parent2 = AccountCategoryHelper.OUT_CATEG2;
		} else {
			categ1 = AccountCategoryHelper.IN_CATEG1;
			categ2 = AccountCategoryHelper.IN_CATEG2[one];
			parent2 = AccountCategoryHelper.IN_CATEG2;

		}

		final Dialog choose_dialog = new Dialog(this, R.style.theme_myDialog);
		choose_dialog.setContentView(R.layout.dialog_choose_account_categ);
		choose_dialog.setCanceledOnTouchOutside(true);

		lv1 = (ListView) choose_dialog.findViewById(R.id.lv_1);
		accountCategAdapter1 = new AccountCategAdapter(this, categ1);
		accountCategAdapter1.setSelected(one);
		lv1.setAdapter(accountCategAdapter1);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 刷新
				accountCategAdapter1.setSelected(position);
				accountCategAdapter1.notifyDataSetChanged();
				one = position;
				// 二级分类回到第一个，与列表中选中的一致
				two = 0;
				// 刷新二级分类
				categ2 = parent2[position];
				accountCategAdapter2 = new AccountCategAdapter(
						AddAccountActivity.this, categ2);
				accountCategAdapter2.setSelected(0);
				lv2.setAdapter(accountCategAdapter2);
			}
		});

		lv2 = (ListView) choose_dialog.findViewById(R.id.lv_2);
		accountCategAdapter2 = new AccountCategAdapter(this, categ2);
		accountCategAdapter2.setSelected(two);
		lv2.setAdapter(accountCategAdapter2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				accountCategAdapter2.setSelected(position);
				accountCategAdapter2.notifyDataSetChanged();
				two = position;
			}
		});

		choose_dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				choose_dialog.dismiss();
				// 界面更新
				if (one >= categ1.length) {
					// 之前选了支出，然后切换到收入，有可能不行。
					one = categ1.length - 1;
				}
				if (two >= categ2.length) {
					two = categ2.length - 1;
				}
				if (catges_adapter != null) {
					// Clears the custom-grid highlight, since a built-in category now replaces it.
					catges_adapter.setSelectedPosition(-1);
					catges_adapter.notifyDataSetChanged();
				}
				setCategoryStr();
			}
		});

		choose_dialog.show();
	}

	// //////////////////////////////////////////////////////////
	/**
	 * 等于时候触发
	 * 
	 */
	class EqualClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// "OK" means no expression is pending, so save; otherwise evaluate. For example,
			// "12.5+3" gives 15.5, "5-8" goes negative and becomes "0.00", and "7+" just drops the
			// "+".
			if (btn_ok.getText().equals("OK")) {
				save();
			} else {
				// 加号减后面有加号减号的时候直接去掉 减号 tv等于减号前面的数字
				if (myString.toString().endsWith("+")
						|| myString.toString().endsWith("-")) {
					myString.delete(myString.length() - 1, myString.length());
				} else if (myString.toString().contains("+")) {
					// The string does not end with "+", so the split yields both operands.
					String ss[] = myString.toString().split("\\+");
					float num = Float.valueOf(ss[0]) + Float.valueOf(ss[1]);
					myString = new StringBuffer(TextUnit.makeMoney(num));
				} else if (myString.toString().contains("-")) {
					// The first operand is never negative, because results below zero are clamped
					// to "0.00" and no key types a leading "-".
					String ss[] = myString.toString().split("\\-");
					float num = Float.valueOf(ss[0]) - Float.valueOf(ss[1]);
					if (num < 0) {
						myString = new StringBuffer("0.00");
					} else {
						myString = new StringBuffer(TextUnit.makeMoney(num));
					}
				}
				// 更新显示
				tv_num.setText(myString);
				btn_ok.setText("OK");
			}
		}
	}

	/**
	 * 取消button调用，每次减掉一个字符串的最后一位数
	 * 
	 */
	class CancleClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 当显示为0的时候不会进行减去
			if (myString.toString().equals(zero_str)) {
				shakeView(tv_num);
			} else {
				// 取出来字符串的最后一个字
				if (myString.toString().endsWith("+")
						|| myString.toString().endsWith("-")) {
					btn_ok.setText("OK");
				}
				myString.delete(myString.length() - 1, myString.length());
				if (myString.toString().length() == 0) {
					myString = new StringBuffer(zero_str);
				}
				// 更新显示
				tv_num.setText(myString);
			}
		}
	}

	/**
	 * 加法或者减法 监听事件
	 */
	class OperatorClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Folds any complete expression before adding the new operator. For example, "5+3"
			// followed by "-" gives makeMoney(8) plus "-", and "7+" followed by "-" swaps the
			// operator to give "7-". btn_ok then shows "=".
			if (myString.toString().equals(zero_str)) {
				shakeView(tv_num);
			} else {
				String calcType = null;
				// 当点击+号时候
				if (v.getId() == R.id.btn_plus) {
					calcType = "+";
				}
				// 当点击-号时候
				else if (v.getId() == R.id.btn_subtract) {
					calcType = "-";
				}
				// 结尾是点的时候先去掉点，5+3. 当作 5+3
				if (myString.toString().endsWith(".")) {
					// "5+3." is handled as "5+3", so the operands stay valid for Float.valueOf.
					myString.delete(myString.length() - 1, myString.length());
				}
				// 当前面的字符串结尾是运算符的时候
				if (myString.toString().endsWith("+")
						|| myString.toString().endsWith("-")) {
					// 将最后一个字符去掉
					myString.delete(myString.length() - 1, myString.length());
					// 再在字符串后面添加运算符
					myString.append(calcType);
				} else {
					// 已有运算式时先算出结果，再添加运算符
					if (myString.toString().contains("+")) {
						String ss[] = myString.toString().split("\\+");
						float m = Float.valueOf(ss[0]) + Float.valueOf(ss[1]);
						myString = new StringBuffer(TextUnit.makeMoney(m));
						myString.append(calcType);
					} else if (myString.toString().contains("-")) {
						String ss[] = myString.toString().split("\\-");
						float m = Float.valueOf(ss[0]) - Float.valueOf(ss[1]);
						if (m < 0) {
							myString = new StringBuffer("0.00");
							myString.append(calcType);
						} else {
							myString = new StringBuffer(TextUnit.makeMoney(m));
							myString.append(calcType);
						}
					} else {
						myString.append(calcType);
					}
				}
				tv_num.setText(myString);
				btn_ok.setText("=");
			}
		}
	}

	/**
	 * 数字监听
	 */
	class NumberClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			String s = null;
			// A dot is refused right after another dot, on zero_str, right after an operator, or
			// when the current operand already has one. To enter 0.5, type "0" first, which
			// replaces zero_str, then ".".
			if (id == R.id.btn_dot) {
				if (myString.toString().endsWith(".")// 2+.
						|| myString.toString().equals(zero_str)) {
					shakeView(tv_num);
					return;
				}
				// 前面是+ -的时候，点号没有用,抖动
				if (myString.toString().endsWith("-")
						|| myString.toString().endsWith("+")) {
					shakeView(tv_num);
					return;
				}

				// Each operand may hold one dot. With an operator present, the number after it is
				// checked.
				if (myString.toString().contains("+")
						|| myString.toString().contains("-")) {
					// The string does not end with an operator here, so the split always has a
					// second operand.
					if (myString.toString().split("[+\\-]")[1].contains("."))
					// 运算符后面的数已经有点了
					{
						shakeView(tv_num);
						return;
					}
				} else {
					if (TextUnit.occurTimes(myString.toString(), ".") == 1)
					// 已经存在一个点了
					{
						shakeView(tv_num);
						return;
					}

				}
			}
			switch (id) {
			case R.id.btn_num1:
				s = "1";
				break;
			case R.id.btn_num2:
				s = "2";
				break;
			case R.id.btn_num3:
				s = "3";
				break;
			case R.id.btn_num4:
				s = "4";
				break;
			case R.id.btn_num5:
				s = "5";
				break;
			case R.id.btn_num6:
				s = "6";
				break;
			case R.id.btn_num7:
				s = "7";
				break;
			case R.id.btn_num8:
				s = "8";
				break;
			case R.id.btn_num9:
				s = "9";
				break;
			case R.id.btn_dot:
				s = ".";
				break;
			case R.id.btn_zero:
				s = "0";
				break;
			}
			// A digit pressed on zero_str replaces it, so "0.00" followed by 5 shows "5" and not
			// "0.005".
			if (myString.toString().equals(zero_str)) {
				// 当显示为0的时候点击数字会直接替代
				myString = new StringBuffer(s);
			} else {
				myString.append(s);
			}
			tv_num.setText(myString);
		}
	}

	/**
	 * Returns null when the file is missing or cannot be read or decoded.
	 */
	Bitmap getBitmap(String f_name) {
		Bitmap bitmap = null;
		File file = new File(f_name);
		if (file.exists()) {
			try {
				FileInputStream fipt = new FileInputStream(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(fipt, null, options);
				fipt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/** The millisecond of the last photo name given. */
	private static long last_pic_time;

	/**
	 * The "a" pattern letter inserts the AM/PM marker, and the millisecond part, a millisecond of
	 * its own for each photo, keeps the names of photos saved together distinct.
	 */
	private String getPicPhotoName() {
		// Two calls within the same millisecond, say both at t = 1000, get 1000 and 1001, so their
		// "SSS" parts differ. The field is static, so this holds across instances too.
		last_pic_time = Math.max(System.currentTimeMillis(), last_pic_time + 1);
		Date date = new Date(last_pic_time);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"a_yyyy-MM-dd_HHmmss_SSS");
		return dateFormat.format(date) + ".jpg";
	}

	void shakeView(View v) {
		// Shifts the view 10 px left over 50 ms; a repeat count of 3 in REVERSE mode makes it run
		// four times, back and forth, about 200 ms in all, to signal a refused key.
		TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(3);
		animation.setRepeatMode(Animation.REVERSE);
		v.startAnimation(animation);

	}

}
