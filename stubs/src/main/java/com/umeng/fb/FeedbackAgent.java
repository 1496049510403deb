/*
 * Stand-in for the outside feedback service class com.umeng.fb.FeedbackAgent, written from
 * HelpActivity's calls: sync(), getUserInfo(), setUserInfo(UserInfo), startFeedbackActivity().
 *
 * There is no feedback server: the user info and every message sent are kept on the device, in
 * the SharedPreferences file "fb_standin" (user info as JSON under "user_info", the messages as a
 * JSON array under "messages"). startFeedbackActivity shows a dialog built in code (the context
 * must be an Activity) where the user writes a message and, optionally, a contact.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.fb.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private static final String PREFS = "fb_standin";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_MESSAGES = "messages";
	private static final String CONTACT_KEY = "plain";

	private Context mContext;
	private SharedPreferences mPrefs;
	private UserInfo mUserInfo;
	private JSONArray mMessages;

	public FeedbackAgent(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Loads the stored user info and messages. */
	public void sync() {
		mUserInfo = readUserInfo();
		mMessages = readMessages();
	}

	/** The stored user info, or null when none was ever set. */
	public UserInfo getUserInfo() {
		if (mUserInfo == null) {
			mUserInfo = readUserInfo();
		}
		return mUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
		try {
			JSONObject json = new JSONObject();
			json.put("contact", toJson(info.getContact()));
			json.put("remark", toJson(info.getRemark()));
			mPrefs.edit().putString(KEY_USER_INFO, json.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startFeedbackActivity() {
		if (mMessages == null) {
			mMessages = readMessages();
		}
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad / 2, pad, 0);

		final EditText et_content = new EditText(mContext);
		et_content.setHint("请写下您的意见或建议");
		et_content.setMinLines(3);
		layout.addView(et_content);

		final EditText et_contact = new EditText(mContext);
		et_contact.setHint("联系方式（选填）");
		et_contact.setSingleLine(true);
		et_contact.setInputType(InputType.TYPE_CLASS_TEXT);
		UserInfo info = getUserInfo();
		if (info != null && info.getContact() != null && info.getContact().get(CONTACT_KEY) != null) {
			et_contact.setText(info.getContact().get(CONTACT_KEY));
		}
		layout.addView(et_contact);

		new AlertDialog.Builder(mContext)
				.setTitle("意见反馈")
				.setView(layout)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(et_content.getText().toString().trim(), et_contact.getText().toString().trim());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** Keeps one message with the user info current at sending time. */
	private void send(String content, String contact) {
		if (content.length() == 0) {
			Toast.makeText(mContext, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		UserInfo info = getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		if (contact.length() > 0) {
			Map<String, String> c = info.getContact();
			if (c == null) {
				c = new HashMap<String, String>();
			}
			c.put(CONTACT_KEY, contact);
			info.setContact(c);
			setUserInfo(info);
		}
		try {
			JSONObject msg = new JSONObject();
			msg.put("content", content);
			msg.put("time", System.currentTimeMillis());
			msg.put("contact", toJson(info.getContact()));
			msg.put("remark", toJson(info.getRemark()));
			mMessages.put(msg);
			mPrefs.edit().putString(KEY_MESSAGES, mMessages.toString()).commit();
			Toast.makeText(mContext, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UserInfo readUserInfo() {
		String str = mPrefs.getString(KEY_USER_INFO, null);
		if (str == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(str);
			UserInfo info = new UserInfo();
			info.setContact(toMap(json.optJSONObject("contact")));
			info.setRemark(toMap(json.optJSONObject("remark")));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private JSONArray readMessages() {
		try {
			return new JSONArray(mPrefs.getString(KEY_MESSAGES, "[]"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	private static JSONObject toJson(Map<String, String> map) {
		return map == null ? null : new JSONObject(map);
	}

	private static Map<String, String> toMap(JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
