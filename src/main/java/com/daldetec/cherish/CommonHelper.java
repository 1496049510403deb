/*
 * Static helpers used across screens. They read membership state from the "sf_diary" preferences,
 * build small dialogs in the theme_myDialog style, find photo files, deep-copy lists through
 * serialization and put fixed strings on the clipboard. Each dialog builder inflates a layout,
 * wires its buttons and shows it. Where a callback is given, it runs after dismiss and only if it
 * is non-null. No state is kept between calls.
 */
package com.daldetec.cherish;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.TimePicker;
import com.tool.FileUnit;
import com.tool.TextUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.List;

public class CommonHelper {

	/**
	 * Returns -1 when "_vip" is missing or not positive. Otherwise "_v_new_vaild", stored in
	 * seconds, is multiplied by 1000 into milliseconds and compared with now: 2 if it is already
	 * past, 1 if it is still ahead. Example: a stored 1000 becomes 1,000,000 ms, long past, so the
	 * result is 2.
	 */
	public static int validateVIPForFeature(Context mContext) {
		int result = -1;
		SharedPreferences sf = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		int val_v = sf.getInt("_vip", 0);
		if (val_v > 0) {
			long vip_vaild_time = sf.getLong("_v_new_vaild", 0) * 1000;
			if (vip_vaild_time < System.currentTimeMillis()) {
				result = 2;
			} else {
				result = 1;
			}
		}
		return result;
	}

	public static void showOfficalVsercionInfo(final Context mContext) {
		final Dialog dialog_vipinfo = new Dialog(mContext, R.style.theme_myDialog);
		dialog_vipinfo.setContentView(R.layout.dialog_vip_info);
		dialog_vipinfo.setCanceledOnTouchOutside(true);
		dialog_vipinfo.findViewById(R.id.btn_why).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, OldUserLetterActivity.class));
			}
		});
		dialog_vipinfo.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_vipinfo.dismiss();
				mContext.startActivity(new Intent(mContext, PayAcvitity.class));
			}
		});
		// Any exception while reading preferences or restyling is swallowed, and the dialog is
		// still shown unless the early return below was taken.
		try {
			long vaild = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE).getLong("_v_new_vaild", 0);
			// A stored validity equal to this exact constant returns before show(), so the dialog
			// never appears for that value.
			if (vaild == 9999999999L) {
				return;
			}
			// Takes the later of the clock and the saved "last_local_time", so a device clock set
			// below the saved value does not lower the time tested.
			long targetTime = System.currentTimeMillis();
			long last_local_Time = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE).getLong("last_local_time", 0);
			if (last_local_Time > targetTime) {
				targetTime = last_local_Time;
			}
			// Inside this fixed millisecond window the tv_why text is hidden, and the bottom text
			// and pay button switch to newYearRed. Outside it the layout stays as inflated.
			if (targetTime >= 1518019200000L && targetTime <= 1520006400000L) {
				dialog_vipinfo.findViewById(R.id.tv_why).setVisibility(View.GONE);
				TextView tv_bottom = (TextView) dialog_vipinfo.findViewById(R.id.tv_bottom);
				tv_bottom.setText("喜迎新年会员九折优惠~");
				tv_bottom.setTextColor(mContext.getResources().getColor(R.color.newYearRed));
				Button btn_pay = (Button) dialog_vipinfo.findViewById(R.id.btn_pay);
				btn_pay.setTextColor(mContext.getResources().getColor(R.color.newYearRed));
			}
		} catch (Exception e) {
		}
		dialog_vipinfo.show();
	}

	/**
	 * Seeds both pickers from cal. On OK it hands the picked date and the 24-hour time to
	 * TextUnit.getLongFromDate, passing the month exactly as the picker reports it. Closing by
	 * touching outside runs no callback.
	 */
	public static void showDateTimePicker(final Context mContext, Calendar cal, final MyCallBack.MyCallBackLong callBack) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_date_time_picker);
		dialog.setCanceledOnTouchOutside(true);
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		datePicker.setCalendar(cal);
		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		timePicker.setIs24Hour(true);
		timePicker.setCalendar(cal);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				long time = TextUnit.getLongFromDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(), timePicker.getHourOfDay(),
						timePicker.getMinute());
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBacklong(time);
				}
			}
		});
		dialog.show();
	}

	public static void showDatePicker(final Context mContext, Calendar cal, final MyCallBack.MyCallBackLong callBack) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_date_picker);
		dialog.setCanceledOnTouchOutside(true);
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		datePicker.setCalendar(cal);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a date is picked, so the time is fixed at 12:00 before converting.
				long time = TextUnit.getLongFromDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(), 12, 0);
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBacklong(time);
				}
			}
		});
		dialog.show();
	}

	/**
	 * A single-button message that can also be closed by touching outside, with nothing run
	 * afterwards.
	 */
	public static void showMsgDialog(Context mContext, String msg) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_msg);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		tv.setText(msg);
		dialog.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showMsgDialogWithCallBack(Context mContext, String msg, final MyCallBack.CallBack callBack) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_msg);
		// Neither back nor an outside touch closes this dialog, so the button is the only way out
		// and the callback runs whenever it goes away.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		tv.setText(msg);
		dialog.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Same as the overload above, but with a button label supplied by the caller.
	 */
	public static void showMsgDialogWithCallBack(Context mContext, String msg, final MyCallBack.CallBack callBack, String btn_text) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		tv.setText(msg);
		((Button)dialog.findViewById(R.id.btn_one)).setText(btn_text);
		dialog.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		dialog.show();
	}

	public static void showMsgDialogWithCallBackNoBlock(Context mContext, String msg, final MyCallBack.CallBack callBack, String btn_text) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_msg);
		// Unlike the blocking variants, touching outside closes this one without running the
		// callback.
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		tv.setText(msg);
		((Button)dialog.findViewById(R.id.btn_one)).setText(btn_text);
		dialog.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Cannot be cancelled: btn_one dismisses and runs the callback, btn_two only dismisses.
	 */
	public static void showMsgTwoDialogWithCallBack(Context mContext, String msg, final MyCallBack.CallBack callBack) {
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_msg_twobuttons);
		dialog.setCancelable(false);
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		tv.setText(msg);
		dialog.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		dialog.findViewById(R.id.btn_two).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Prefers the copy in the in-app temp folder. If only the photo folder holds the file, it is
	 * first copied into temp and the temp path is returned. Returns null when neither exists, so
	 * callers must check.
	 */
	public static File findPhotoFile(String photo_file_name) {
		File f = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + photo_file_name);
		File tempF = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + photo_file_name);
		File targetFile = null;
		if (tempF.exists()) {
			targetFile = tempF;
		} else if (f.exists()) {
			FileUnit.copyFile(f.getPath(), tempF.getPath());
			targetFile = tempF;
		}
		return targetFile;
	}

	/**
	 * Writes the list to an in-memory ObjectOutputStream and reads it back, so the result shares
	 * no element objects with src. Every element must be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public static List deepCopy(List src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		List dest = (List) in.readObject();
		return dest;
	}

	/**
	 * Replaces the system clipboard's primary clip with a fixed plain-text string that has no
	 * label.
	 */
	public static void ClipQQ(Context c) {
		ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText(null, "1000000001");
		clipboard.setPrimaryClip(clipData);
	}

	public static void ClipEmail(Context c) {
		ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText(null, "1000000001@mail.example");
		clipboard.setPrimaryClip(clipData);
	}
}
