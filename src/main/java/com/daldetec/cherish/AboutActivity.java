/*
 * Builds the About screen: it applies the saved theme, registers itself with MyActivityManager and
 * sends almost every tap through one onClick switch. That switch opens other activities, shows
 * small dialogs or calls the app store. Logout wipes the stored login and lock settings from two
 * preference files, then finishes every registered activity and starts LoginActivity. setTheme
 * must run before super.onCreate, and both must run before setContentView.
 */
package com.daldetec.cherish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends MyParentActivity implements View.OnClickListener {

	ImageView img_cat;
	Button btn_market_score, btn_check_update, btn_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be in place before the layout is inflated, or the views keep the
		// default theme.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Registering here is what lets finishAllActivity during logout close this screen along
		// with the others.
		MyActivityManager.getInstance().pushOneActivity(this);
		img_cat = (ImageView) findViewById(R.id.img_cat);

		// The static VIP flag is read once at creation, so a change made while this screen is open
		// is not shown until it is recreated.
		if (MainActivity.isVip)
			img_cat.setImageResource(R.drawable.cat_wel_crown);

		btn_market_score = (Button) findViewById(R.id.btn_market_score);
		btn_check_update = (Button) findViewById(R.id.btn_check_update);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);

		btn_market_score.setOnClickListener(this);
		btn_check_update.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);

		((Button) findViewById(R.id.btn_needhelp)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_output)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_logout)).setOnClickListener(this);

		TextView tv_letter = (TextView) findViewById(R.id.tv_letter);
		tv_letter.setOnClickListener(this);
		TextView tv_why = (TextView) findViewById(R.id.tv_why);
		tv_why.setOnClickListener(this);

		TextView tv_could = (TextView) findViewById(R.id.tv_could);
		tv_could.setOnClickListener(this);

		TextView tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_vip.setOnClickListener(this);

		TextView tv_donate = (TextView) findViewById(R.id.tv_donate);
		tv_donate.setOnClickListener(this);

		// The back button has its own listener instead of a case in the shared switch, and just
		// closes this screen.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Views without a case here, such as the back button, are ignored by this switch.
		switch (v.getId()) {
		case R.id.tv_vip:
			showOfficalVsercionInfo();
			break;

		case R.id.tv_could:
			showCouldUserGuide();
			break;
		case R.id.tv_why:
			startActivity(new Intent(this, OldUserLetterActivity.class));
			break;
		case R.id.tv_donate:
			showDonateDialog();
			break;

		case R.id.btn_market_score:

			// The store URI uses the running package name, while openApplicationMarket uses a
			// fixed id string.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			// With no app handling the market scheme, startActivity throws
			// ActivityNotFoundException, and the user gets a short toast instead of a crash.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(AboutActivity.this, "无法打开应用商店",
						Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.btn_output:
			startActivity(new Intent(this, ExportActivity.class));
			break;
		case R.id.btn_check_update:
			openApplicationMarket();
			break;
		case R.id.btn_feedback:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.btn_needhelp:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.btn_logout:
			// Logout asks for confirmation first; the negative button has a null listener, so it
			// only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("确定退出当前帐号?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Stored session data is cleared before the login screen starts, and
							// the registered screens are finished so that back navigation cannot
							// return into the logged-out account.
							clearSharePreference();
							MyActivityManager.getInstance().finishAllActivity();
							startActivity(new Intent(AboutActivity.this,
									LoginActivity.class));
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();

			break;
		case R.id.tv_letter:

			// This dialog sets no button handler, so it closes by touching outside it, which is
			// enabled on the next lines, or with back.
			final Dialog dialog_pay = new Dialog(this, R.style.theme_myDialog);
			dialog_pay.setContentView(R.layout.dialog_letter);
			dialog_pay.setCanceledOnTouchOutside(true);
			dialog_pay.show();

			break;
		}
	}

	/**
	 * Tries the store first; any exception shows a toast and falls back to opening the web page
	 * through openLinkBySystem.
	 */
	private void openApplicationMarket() {
		try {
			String str = "market://details?id=com.daldetec.cherish";
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(str));
			startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "无法打开应用商店,将跳转至网页",
					Toast.LENGTH_SHORT).show();
			String url = "http://app.mi.com/details?id=com.daldetec.cherish";
			openLinkBySystem(url);
		}
	}

	/**
	 * Sends the URL to whichever app handles ACTION_VIEW for it.
	 */
	private void openLinkBySystem(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Sets the relogin flag to true and uid to -1, and nulls the session, password and cloud keys;
	 * in sf_setting, lock becomes -1 and both stored lock passwords are nulled. putString with
	 * null removes the key. commit writes synchronously, so the values are gone before the caller
	 * finishes the activities.
	 */
	void clearSharePreference() {
		SharedPreferences sf = getSharedPreferences("sf_diary",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("diary_relogin", true);
		editor.putString("_session", null);
		editor.putString("_pwd", null);
		editor.putInt("_uid", -1);

		editor.putString("_could_key", null);
		editor.putString("_could_sk", null);
		editor.putString("_could_folder", null);

		editor.commit();

		SharedPreferences sf_setting = getSharedPreferences("sf_setting",
				MODE_PRIVATE);
		SharedPreferences.Editor setting_editor = sf_setting.edit();
		setting_editor.putInt("lock", -1);
		setting_editor.putString("num_password", null);
		setting_editor.putString("nine_password", null);
		setting_editor.commit();

	}

	/**
	 * Shows the dialog_could_more layout; its btn_ok dismisses it, as does touching outside.
	 */
	void showCouldUserGuide() {
		final Dialog dialog_could = new Dialog(this, R.style.theme_myDialog);
		dialog_could.setContentView(R.layout.dialog_could_more);
		dialog_could.setCanceledOnTouchOutside(true);
		dialog_could.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog_could.dismiss();

					}
				});
		dialog_could.show();

	}
	
	/**
	 * Delegates entirely to CommonHelper with this activity as context.
	 */
	void showOfficalVsercionInfo(){
		CommonHelper.showOfficalVsercionInfo(this);
	}

	/**
	 * The copy button calls CommonHelper.ClipEmail and always shows the success toast, because no
	 * result from that call is checked.
	 */
	void showDonateDialog() {

		final Dialog  my_dialog = new Dialog(this, R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_donate);
		my_dialog.show();

		((Button) my_dialog.findViewById(R.id.btn_copy))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommonHelper.ClipEmail(AboutActivity.this);
						Toast.makeText(AboutActivity.this, "复制成功",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
