/*
 * Gates the app behind a stored lock whose mode is read from the sf_setting preferences: mode 1
 * checks typed digits and mode 2 checks a drawn nine-point pattern. Every successful path goes
 * through handleFinish, which clears MainActivity's static lock flags and closes the screen, and
 * the back key is swallowed so it cannot skip the check. checkLock opens this screen only when
 * MainActivity.isFromLauncher is set and a positive mode is stored. The reset link wipes the
 * stored session and lock settings, finishes all registered activities and opens the login screen.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.UnlockView;
import com.ui.UnlockView.OnFinishDrawUnclockPattern;

public class LockActivity extends Activity implements OnClickListener,OnFinishDrawUnclockPattern{

	/**
	 * Lock mode values used here: -1 means no lock, 1 a numeric password, 2 a drawn pattern.
	 */
	public static final String KEY_LOCK = "lock";
	public static final String KEY_NUM_PASSWORD = "num_password";
	public static final String KEY_NINE_PASSWORD = "nine_password";
	
	
	EditText et_password;
	UnlockView unlockView;
	Button btn_ok;
	TextView tv_reset;
	ImageView img_lock;

	/**
	 * Read once in onCreate; null means no numeric password is stored.
	 */
	String sf_pwd;//密码
	SharedPreferences sf_setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		
		sf_setting = getSharedPreferences("sf_setting",Context.MODE_PRIVATE);
		sf_pwd = sf_setting.getString(LockActivity.KEY_NUM_PASSWORD, null);
		
		MyActivityManager.getInstance().pushOneActivity(this);
		et_password = (EditText)findViewById(R.id.et_password);
		unlockView = (UnlockView)findViewById(R.id.unlockView);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		tv_reset = (TextView)findViewById(R.id.tv_reset);
		tv_reset.setOnClickListener(this);
		tv_reset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		img_lock = (ImageView)findViewById(R.id.img_lock);
		
		// Any mode other than 1 or 2 leaves both the password field and unlockView as the layout
		// defines them.
		int lock = sf_setting.getInt(LockActivity.KEY_LOCK, -1);
		if(lock == 1){
			//数字密码
			et_password.addTextChangedListener(mTextWatcher);
			et_password.requestFocus();
			unlockView.setVisibility(View.GONE);
		}else if(lock == 2){
			//九宫格密码
			et_password.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			unlockView.setVisibility(View.VISIBLE);
			// The pattern view is sized to the unlock width minus four dialog paddings.
			int padding_width = getResources().getDimensionPixelSize(R.dimen.dialog_padding_width) * 4;
			unlockView.setSize(getResources().getDimensionPixelSize(R.dimen.unlock_width) - padding_width, 0);
			unlockView.setOnFinishDrawUnclockPattern(this);
		}
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// With no stored password, the first text change unlocks at once.
			if(sf_pwd == null){
				//没有设置数字密码，直接解锁
				handleFinish();
				System.out.println(" here ===========");
				return;
			}else if(s.toString().equals(sf_pwd)){
				//成功
				handleFinish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.btn_ok:
			// The OK button mirrors the watcher, but a wrong entry shows an error toast instead of
			// waiting.
			if(sf_pwd == null){
				handleFinish();
				break;
			}
			if(!et_password.getText().toString().equals(sf_pwd))
				Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
			else
				handleFinish();
			break;
		case R.id.tv_reset:
			showResetLockDialog();
			break;
		}
	}
	
	/**
	 * Clearing isFromLauncher stops checkLock from reopening the lock until that flag is set
	 * again.
	 */
	void handleFinish(){
		MainActivity.isShowingLock = false;
		MainActivity.isFromLauncher = false;
		this.finish();
	}
	
	/**
	 * 重设用户
	 */
	void showResetLockDialog(){
		final Dialog dialog_reset = new Dialog(this,R.style.theme_myDialog);
		dialog_reset.setContentView(R.layout.dialog_reset_lock);
		dialog_reset.setCanceledOnTouchOutside(true);
		dialog_reset.show();
		
		Button btn_go = (Button)dialog_reset.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//清除用户
				SharedPreferences sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
				Editor editor = sf.edit();
				// Clears the stored session, password, uid and keys, and sets _lock_user, so the
				// next start needs a new login.
				editor.putString("_session", null);
				editor.putString("_pwd", null);
				editor.putInt("_uid", -1);
				editor.putString("_could_key", null);
				editor.putString("_could_sk", null);
				editor.putBoolean("_lock_user", true);
				editor.commit();
				
				Editor setting_editor = sf_setting.edit();
				// Setting the mode to -1 makes checkLock treat the app as unlocked.
				setting_editor.putInt(LockActivity.KEY_LOCK, -1);
				setting_editor.putString(LockActivity.KEY_NUM_PASSWORD, null);
				setting_editor.putString(LockActivity.KEY_NINE_PASSWORD, null);
				setting_editor.commit();
				
				//删除所有activity
				MyActivityManager.getInstance().finishAllActivity();
				//退出锁
				MainActivity.isShowingLock = false;
				MainActivity.isFromLauncher = false;
				//跳登入界面
				startActivity(new Intent(LockActivity.this,LoginActivity.class));
			}
		});
	}
	

	/**
	 * Left empty so the back key cannot return to the main screen past the lock.
	 */
	@Override
	public void onBackPressed() {
		//不能从lock跳回main
	}

	/**
	 * 从启动器进入且设置了锁时，打开锁屏界面
	 */
	public static void checkLock(Context context){
		if(MainActivity.isFromLauncher){
			SharedPreferences sf = context.getSharedPreferences("sf_setting", Context.MODE_PRIVATE);
			int lock = sf.getInt(KEY_LOCK, -1);
			// Any positive mode, so both 1 and 2, opens the lock and marks it as showing.
			if(lock > 0){
				MainActivity.isShowingLock = true;
				Intent intent = new Intent(context,LockActivity.class);
				// NEW_TASK is needed because the given context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onFinishDraw(int[] pattern) {
		// Joins the first nine pattern entries into one string, so the array needs at least nine;
		// for example {1,2,3,0,0,0,0,0,0} becomes "123000000".
		String input = "" + pattern[0] + pattern[1] + pattern[2]
				+ pattern[3] + pattern[4] + pattern[5] + pattern[6]
				+ pattern[7] + pattern[8];
		// Compared against the stored pattern string in the same nine-character form.
		String old_p = sf_setting.getString(KEY_NINE_PASSWORD, null);
		if(old_p.equals(input)){
			handleFinish();
		}else{
			Toast.makeText(this, "图形错误", Toast.LENGTH_SHORT).show();
		}
	}
	
}
