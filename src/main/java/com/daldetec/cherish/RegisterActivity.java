/*
 * Shows the sign-up form and sends a new account to the server. A tap on submit runs check(), and
 * only when every rule passes does submit() show a blocking progress dialog and call
 * MyNetworkUnit.register on a worker thread. The integer that call returns reaches mHandler as the
 * message code; there the main thread closes the dialog and acts on the code. On code 1 the
 * handler copies the session and the account fields held by DataManager into the "sf_diary"
 * preferences, then replaces this screen with MainActivity and FlashActivity; the other handled
 * codes show a toast and leave the form open. Back and the login link both close this screen and
 * open LoginActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.DataManager;
import com.net.MyNetworkUnit;
import com.tool.EnUtils;
import com.tool.TextUnit;

public class RegisterActivity extends Activity implements View.OnClickListener{

	/**
	 * Form fields read by check() for validation, then again by submit() and the success branch
	 * for the values sent and saved.
	 */
	EditText et_name,et_password,et_password_re,et_nick_name,et_email; 
	/**
	 * Set by submit() and dismissed by mHandler, so no message may reach the handler before
	 * submit() has created the dialog.
	 */
	ProgressDialog dialog;
	Button btn_summbit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		et_name = (EditText)findViewById(R.id.et_name);
		et_password = (EditText)findViewById(R.id.et_password);
		et_password_re = (EditText)findViewById(R.id.et_password_re);
		et_nick_name = (EditText)findViewById(R.id.et_nick_name);
		et_email = (EditText)findViewById(R.id.et_email);
		
		btn_summbit = (Button)findViewById(R.id.btn_summbit);
		btn_summbit.setOnClickListener(this);
		
		TextView tv_help = (TextView)findViewById(R.id.tv_hlep);
		tv_help.setOnClickListener(this);
		TextView tv_nomail = (TextView)findViewById(R.id.tv_nomail);
		tv_nomail.setOnClickListener(this);
		TextView tv_go_login = (TextView)findViewById(R.id.tv_go_login);
		tv_go_login.setOnClickListener(this);
		TextView tv_contract = (TextView)findViewById(R.id.tv_contract);
		tv_contract.setOnClickListener(this);
		
	}
	
	@Override
	public void onBackPressed() {
		// finish() runs first so that this screen does not stay on the back stack under the login
		// screen.
		finish();
		startActivity(new Intent(getApplicationContext(),LoginActivity.class));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_contract:
			startActivity(new Intent(getApplicationContext(),ContractActivity.class));
			break;
		case R.id.tv_go_login:
			finish();
			startActivity(new Intent(getApplicationContext(),LoginActivity.class));
			break;
		case R.id.btn_summbit:
			// submit() runs only when check() returns true; a failing check has already shown its
			// own toast.
			if(check()){
				submit();
			}
			break;
		case R.id.tv_hlep:
			showHelpDialog();
			break;
		case R.id.tv_nomail:
			showNomailDialog();
			break;
		default:
			break;
		
		}
	}
	

	void showHelpDialog() {

		final Dialog help_dialog = new Dialog(this, R.style.theme_myDialog);
		help_dialog.setCanceledOnTouchOutside(true);
		help_dialog.setContentView(R.layout.dialog_register_help);
		help_dialog.show();
		
		// The button is looked up on the dialog, not on the activity, because it lives in the
		// dialog's layout. The lookup works only after setContentView above.
		Button btn_cancle = (Button)help_dialog.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				help_dialog.dismiss();
			}
		});
		
	}
	void showNomailDialog() {

		// Same pattern as showHelpDialog, using the no-email layout and its OK button.
		final Dialog help_dialog = new Dialog(this, R.style.theme_myDialog);
		help_dialog.setCanceledOnTouchOutside(true);
		help_dialog.setContentView(R.layout.dialog_register_no_email);
		help_dialog.show();
		
		Button btn_ok = (Button)help_dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				help_dialog.dismiss();
			}
		});
		
	}

	void submit() {

		// A new dialog is made on each submit; the field keeps only the latest one, and that is
		// the one the handler dismisses.
		dialog = new ProgressDialog(this);
		dialog.setMessage("小爱正在努力加载..");
		dialog.setCancelable(false);
		// The dialog is not cancelable and this listener consumes back by returning true, so the
		// form stays blocked until the handler dismisses it. Other keys fall through.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if(arg1 == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		dialog.show();
		// register blocks, so it runs on a new thread. Its result goes back through mHandler
		// because the dialog and views belong to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyNetworkUnit mNetworkUnit = new MyNetworkUnit();
				// Sends the account lowercased and passed through TextUnit.trimAll, the password
				// trimmed only at its ends, and the nickname and email through trimAll.
				int code = mNetworkUnit.register(
						TextUnit.trimAll(et_name.getText().toString().toLowerCase()),
						et_password.getText().toString().trim(),
						TextUnit.trimAll(et_nick_name.getText().toString()),
						TextUnit.trimAll(et_email.getText().toString())
						);
				mHandler.sendEmptyMessage(code);
			}
		}).start();

	}

	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may touch views;
	 * msg.what carries the register result code.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every result closes the progress dialog first, including codes not listed below.
			dialog.dismiss();
			switch (msg.what) {
			case 1:

				dialog.dismiss();
				// On success, the session id and the DataManager account fields are saved into
				// private preferences under the keys below.
				SharedPreferences sf = getSharedPreferences("sf_diary",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();

				editor.putString("_session", MyNetworkUnit.sessionId);
				editor.putString("_user_name", DataManager.name);
				editor.putString("_user_email", DataManager.email);
				// The password is stored only as the output of EnUtils.hashPwd over the trimmed
				// password and DataManager.name, not as typed.
				editor.putString("_pwd", EnUtils.hashPwd(et_password.getText().toString().trim(), DataManager.name));
				editor.putString("_nick", DataManager.nick_name);
				editor.putInt("_data_c", DataManager.data_c);
				editor.putInt("_uid", DataManager.uid);
				editor.putInt("_vip", DataManager.vip);
				editor.putLong("_v_new_vaild", DataManager.vip_vaild);
				editor.putString("_papers", DataManager.papers);
				editor.putString("_themes", DataManager.themes);
				// A new account starts with _lock_user set to false.
				editor.putBoolean("_lock_user", false);

				// commit() writes synchronously, so the values are stored before the next screens
				// start.
				editor.commit();

				System.out.println(" uid  ----> " + DataManager.uid);

				finish();

				// MainActivity starts first and FlashActivity second, so FlashActivity is shown on
				// top of it.
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
				startActivity(new Intent(getApplicationContext(),FlashActivity.class));
				break;
				
			case 90001:
				Toast.makeText(getApplicationContext(), "帐号已存在", Toast.LENGTH_SHORT).show();
				break;
			case 90002:
				Toast.makeText(getApplicationContext(), "邮箱已被注册", Toast.LENGTH_SHORT).show();
				break;
			case 90003:
				Toast.makeText(getApplicationContext(), "昵称已存在", Toast.LENGTH_SHORT).show();
				break;
			// -1 shows the shared network error string; -100 shows a long toast asking the user to
			// contact support.
			case -1:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				break;
			case -100:
				Toast.makeText(getApplicationContext(), "未知错误,请联系客服人员并注明'遇到未知错误'", Toast.LENGTH_LONG).show();
				break;

			// Any other code only closes the dialog and leaves the form as it was.
			default:
				break;
			}
		};
	};

	/**
	 * Checks the form in a fixed order, stops at the first failure and shows one toast for it. For
	 * example, matching passwords "abc12" pass the empty check and fail the six-character rule, so
	 * the match rule and the later rules are never reached.
	 */
	boolean check() {
		boolean b = true;
		
		if(et_name.getText().toString().length()==0){
			Toast.makeText(this, "请填写手机号码作为帐号", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(!TextUnit.isMobile(et_name.getText().toString())){
			Toast.makeText(this, "请填写正确的手机号码作为帐号", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_password.getText().toString().length()==0 ||
				et_password_re.getText().toString().length()==0){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_password.getText().toString().length()<6){
			Toast.makeText(this, "密码不能少于6位数", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(!et_password.getText().toString().equals(et_password_re.getText().toString())){
			Toast.makeText(this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(TextUnit.trimAll(et_nick_name.getText().toString()).length()==0){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_nick_name.getText().toString().trim().replace(" ", "").length()<2){
			Toast.makeText(this, "昵称不能少于2个字符", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(TextUnit.checkSpecialChar(TextUnit.trimAll(et_nick_name.getText().toString()))){
			Toast.makeText(this, "昵称不能包含特殊字符", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_email.getText().toString().startsWith("www.") || 
				 et_email.getText().toString().startsWith("WWW.")){
			Toast.makeText(this, "亲，邮箱不需要 \"www.\" 开头，请去除", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_email.getText().toString().endsWith(".con")){
			Toast.makeText(this, "亲，邮箱请使用 com 结尾哦", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_email.getText().toString().contains("@.")){
			Toast.makeText(this, "亲，邮箱的正确格式为 @qq.com 或者 @163.com 这样的哦", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_email.getText().toString().contains("@baidu")){
			Toast.makeText(this, "亲，@baidu为无效邮箱，请重新输入", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(et_email.getText().toString().contains("@www") || 
				 et_email.getText().toString().contains("@WWW")){
			Toast.makeText(this, "亲，@wwww为无效邮箱，请重新输入", Toast.LENGTH_SHORT).show();
			b = false;
		}else if(!TextUnit.isEmail(TextUnit.trimAll(et_email.getText().toString()))){
			Toast.makeText(this, "邮箱仅支持英文数字格式 请重新输入", Toast.LENGTH_SHORT).show();
			b = false;
		}
		
		// True only when no branch above fired.
		return b;
	}
	
}
