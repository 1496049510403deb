/*
 * Runs the login screen: it checks the typed name and password, sends them to the server on a
 * background thread and, on success, saves the returned account data to the "sf_diary" preferences
 * before opening the main screens. It also offers an account-recovery request that is throttled by
 * a deadline saved in the same preferences. Each network call follows the same order:
 * showProgressDialog stores the progress dialog in a shared field, a worker thread gets an int
 * code, and a Handler dismisses that dialog and branches on the code. A saved lock flag can pin
 * the user name at startup.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.DataManager;
import com.net.MyNetworkUnit;
import com.tool.EnUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
	EditText et_name, et_password;
	Button btn_register, btn_login;
	TextView tv_forget, tv_noUserName;
	ImageView img_logo;
	Dialog dialog_find_account;
	/**
	 * Read only in onCreate; the success path of mHandler clears the saved flag but not this
	 * field.
	 */
	boolean isLockingUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		tv_noUserName = (TextView) findViewById(R.id.tv_noUserName);
		tv_noUserName.setOnClickListener(this);
		TextView tv_pwd_illegal = (TextView) findViewById(R.id.tv_pwd_illegal);
		tv_pwd_illegal.setOnClickListener(this);

		img_logo = (ImageView) findViewById(R.id.img_logo);
		SharedPreferences sf = getSharedPreferences("sf_diary",
				Context.MODE_PRIVATE);
		String u_name = sf.getString("_user_name", "");
		isLockingUser = sf.getBoolean("_lock_user", false);
		// The lock applies only when a non-empty name was saved; then the name field cannot take
		// focus, and the register button gets its own listener that only shows a toast, so it no
		// longer reaches onClick.
		if (!u_name.equals("") && isLockingUser) {
			// 不允许控制焦点
			et_name.setFocusable(false);
			btn_register.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(LoginActivity.this, "帐号已锁定，请先登录当前帐号", Toast.LENGTH_LONG)
							.show();
				}
			});
			Toast.makeText(LoginActivity.this, "帐号已锁定，请先登录当前帐号", Toast.LENGTH_LONG).show();
		}
		// On first run the saved name defaults to "", so the field starts empty.
		et_name.setText(u_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Calling finish before starting RegisterActivity keeps this screen off the back
			// stack.
			finish();
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.btn_login:
			// Only empty text is rejected here; input made only of spaces passes and becomes ""
			// once login strips the spaces.
			if (et_name.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_password.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			login();
			break;
		case R.id.tv_forget:
			showFindPwdDialog();
			break;
		case R.id.tv_noUserName:
			// Each tap builds a new help dialog; its button copies contact details with
			// CommonHelper.ClipQQ and then closes the dialog.
			final Dialog my_dialog = new Dialog(LoginActivity.this,
					R.style.theme_myDialog);
			my_dialog.setCanceledOnTouchOutside(true);
			my_dialog.setContentView(R.layout.dialog_needhelp_forget);
			my_dialog.show();
			Button btn_click = (Button) my_dialog.findViewById(R.id.btn_click);
			btn_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonHelper.ClipQQ(LoginActivity.this);
					Toast.makeText(LoginActivity.this, "复制成功，打开QQ联系小爱吧",
							Toast.LENGTH_SHORT).show();
					my_dialog.dismiss();
				}
			});
			break;
		case R.id.tv_pwd_illegal:
			final Dialog dialog_pwd_illegal = new Dialog(LoginActivity.this,
					R.style.theme_myDialog);
			dialog_pwd_illegal.setCanceledOnTouchOutside(true);
			dialog_pwd_illegal.setContentView(R.layout.dialog_pwd_illegal);
			dialog_pwd_illegal.show();
			btn_click = (Button) dialog_pwd_illegal.findViewById(R.id.btn_click);
			btn_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonHelper.ClipQQ(LoginActivity.this);
					Toast.makeText(LoginActivity.this, "已复制，打开QQ联系小爱吧",
							Toast.LENGTH_SHORT).show();
					dialog_pwd_illegal.dismiss();

				}
			});
		}
	}

	/**
	 * The progress dialog is shown on the UI thread before the worker starts, and the worker posts
	 * the result code as the message's what. Example: the name " Bob A" is sent as "boba", while
	 * the password only has its spaces removed and keeps its case.
	 */
	void login() {
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				MyNetworkUnit mNetworkUnit = new MyNetworkUnit();
				int code = mNetworkUnit.login(et_name.getText().toString()
						.toLowerCase().replace(" ", ""), et_password.getText()
						.toString().replace(" ", ""));
				mHandler.sendEmptyMessage(code);
			}
		}).start();
	}

	/**
	 * Both handlers dismiss this shared field, so every network request must be preceded by a
	 * showProgressDialog call that fills it.
	 */
	ProgressDialog dialog;

	void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("小爱正在努力加载..");
		dialog.setCancelable(false);
		// Consuming the back key, together with setCancelable(false), leaves a handler's dismiss
		// as the way to close the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Code -1 shows net_error, code 1 saves the session and profile, and code 90004 shows
	 * login_error; any other code only closes the progress dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				SharedPreferences sf = getSharedPreferences("sf_diary",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				editor.putString("_session", MyNetworkUnit.sessionId);
				editor.putString("_user_name", DataManager.name);
				// The hash is built from the trimmed password text, not the space-stripped value
				// that login sent, with DataManager.name as the second input.
				editor.putString("_pwd", EnUtils.hashPwd(et_password.getText().toString().trim(), DataManager.name));
				editor.putString("_user_email", DataManager.email);
				editor.putString("_nick", DataManager.nick_name);
				editor.putInt("_data_c", DataManager.data_c);
				editor.putInt("_uid", DataManager.uid);
				editor.putInt("_vip", DataManager.vip);
				editor.putLong("_v_new_vaild", DataManager.vip_vaild);
				editor.putString("_papers", DataManager.papers);
				editor.putString("_themes", DataManager.themes);
				// 解锁本机登录的UserName
				editor.putBoolean("_lock_user", false);
				// commit writes synchronously, so the values are stored before the activities
				// below start.
				editor.commit();

				finish();
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
				// FlashActivity is started after MainActivity, so it opens on top of it.
				startActivity(new Intent(getApplicationContext(),
						FlashActivity.class));
				break;
			case 90004:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.login_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	void showFindPwdDialog() {
		SharedPreferences sf = getSharedPreferences("sf_diary",
				Context.MODE_PRIVATE);
		long time_last_find = sf.getLong("_time_find_accout", -1);
		// The saved value is a deadline, not a timestamp; the -1 default lets the first request
		// through. Example: with a deadline of now + 60000 ms, a tap 15 s later shows 45 seconds,
		// using integer division of the remaining milliseconds.
		if (System.currentTimeMillis() < time_last_find) {
			Toast.makeText(
					this,
					"操作太频繁了，请等待"
							+ (time_last_find - System.currentTimeMillis()) / 1000
							+ "秒", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog_find_account = new Dialog(LoginActivity.this,
				R.style.theme_myDialog);
		dialog_find_account.setCanceledOnTouchOutside(true);
		dialog_find_account.setContentView(R.layout.dialog_find_pwd_new);
		dialog_find_account.show();
		// The input field and the button are looked up inside the dialog's own content view, after
		// setContentView.
		final EditText et = (EditText) dialog_find_account
				.findViewById(R.id.et);

		View btn = dialog_find_account.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input keeps the dialog open; otherwise spaces are removed before the text
				// is sent to findAccount.
				if (et.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "请输入信息", Toast.LENGTH_LONG)
							.show();
				} else {
					final String str = et.getText().toString();
					showProgressDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							MyNetworkUnit myNetworkUnit = new MyNetworkUnit();
							int code = myNetworkUnit.findAccount(str.replace(
									" ", ""));
							find_pwd_handler.sendEmptyMessage(code);
						}
					}).start();
				}
			}
		});

	}

	/**
	 * Code -1 shows net_error, and code 90008 reports that no linked user was found; on both, the
	 * recovery dialog stays open for another try.
	 */
	Handler find_pwd_handler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			dialog.dismiss();
			switch (code) {
			case -1:
				Toast.makeText(LoginActivity.this, getString(R.string.net_error),
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Success stores a deadline one minute ahead, which showFindPwdDialog checks
				// before opening the dialog again.
				SharedPreferences.Editor editor = getSharedPreferences(
						"sf_diary", Context.MODE_PRIVATE).edit();
				// 一分钟内不允许再次找回
				editor.putLong("_time_find_accout",
						System.currentTimeMillis() + 60000L);
				editor.commit();
				// This field is set by showFindPwdDialog, which must have run before this handler
				// gets a message.
				dialog_find_account.dismiss();
				CommonHelper.showMsgDialog(
						LoginActivity.this,
						"亲，您的帐号信息已发送到邮箱: "
								+ DataManager.account_email
								+ " ，请前往查收哦~ \n\n(部分邮箱可能会自动将邮件转入垃圾文件夹,未收到邮件时最好查看一下) \n\n如果你无法通过此方式找回，请联系小爱客服QQ:10000001");
				break;
			case 90008:
				Toast.makeText(LoginActivity.this, "查无关联用户", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
}
