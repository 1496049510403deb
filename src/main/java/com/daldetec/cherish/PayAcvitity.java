/*
 * Sells membership periods through the Alipay SDK, then has a server confirm each purchase before
 * the user is marked as a member. A tap on a price row runs goToPay, which builds the order and
 * has the server sign it on a worker thread. It then stores the order id in preferences and starts
 * PayTask, and each step reports back through a Handler on the UI thread. The stored id under
 * "_mytrade_order_id" is the shared state: onResume re-verifies any id still present, and a
 * verified or abandoned order removes it. The isChecking flag stops the payment callback from
 * starting its own activation while a resume check runs.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.PayResult;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.OrderInfoUtil2_0;
import com.lorvivan.DataManager;
import com.net.MyNetworkUnit;
import com.tool.TextUnit;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PayAcvitity extends Activity {
	/**
	 * Set to 3 in onCreate and later replaced by DataManager.pay_mode in statusHandler; any value
	 * other than 3 reveals the help views.
	 */
	private int payMode = 0;
	/**
	 * Stays 1.0 unless onCreate falls in the sale window and sets it to 0.9f; goToPay compares it
	 * with 0.9f exactly, which matches because the same float literal is assigned.
	 */
	private float DISCOUNT = 1.0f;
	/**
	 * Passed as the app id into every order built in goAlipay.
	 */
	private static final String ALIPAY_APPID = "YOUR_ALIPAY_APPID";

	/**
	 * Base prices in yuan for each period; goToPay turns the chosen one into a string, so 12.0 is
	 * sent as "12.0".
	 */
	private static final double PRICE_MONTH_1 = 12.0;
	private static final double PRICE_MONTH_3 = 30.0;
	private static final double PRICE_MONTH_6 = 48.0;
	private static final double PRICE_MONTH_12 = 72.0;
	private static final double PRICE_MONTH_999 = 268.0;

	private String curName;
	/**
	 * Month count as a string ("1", "3", "6", "12" or "999"), set in goToPay and sent with the
	 * sign request.
	 */
	private String curPayMonths;
	/**
	 * True while a server check of a stored order is running; set on checkOrder's worker thread
	 * and read on the UI thread by the payment callback, which skips its own activation while it
	 * is true.
	 */
	private boolean isChecking = false;
	ProgressDialog checkDialog, activeDialog,statusDialog;
	TextView tv_tip,tv_help;

	/**
	 * Handles the result code of the delayed check started by checkOrder.
	 */
	private Handler checkTradeOrderHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before anything else, so every result code, even an
			// unknown one, frees the screen.
			dismissCheckDialog();
			// If the stored id vanished while the check ran, for instance because the payment
			// callback or the close button removed it, the result is ignored.
			if (!checkTradeOrderId())
				return;

			System.out.println("   checkTradeOrderHandler  msg.what ---> " + msg.what);
			switch (msg.what) {
			case 1:
				// On success the membership level and expiry read from DataManager are persisted,
				// the renewal reminder flag is set, and the stored id is removed so onResume does
				// not verify the same order again.
				MainActivity.isVip = true;
				MainActivity.isNewPay=true;
				PayAcvitity.this.isChecking = false;

				SharedPreferences.Editor editor = sf.edit();
				editor.putInt("_vip",DataManager.vip);
				editor.putLong("_v_new_vaild",DataManager.vip_vaild);
				editor.putBoolean("_remind_renew_vip", true);
				editor.putString("_mytrade_order_id", null);
				editor.commit();

				//显示成功开通提示框
				String str;
				long v_vaild = DataManager.vip_vaild;
				// An expiry equal to 9999999999 takes the permanent-membership message; any other
				// value is multiplied by 1000 before it is formatted as a date.
				if (v_vaild == 9999999999L) {
					str = "亲，您的永久荣誉会员已成功激后 ,您可以随时在首页左侧菜单【个人中心】查看会员状态，再次感谢您对小爱的支持 :)";
				} else {
					String strTime = TextUnit.getTimeStrYYMMDD(v_vaild*1000);
					str = "亲，您的新会员已成功激活，会员期限为"
							+ "【 "+strTime+" 】" +"，您可以随时在首页左侧菜单【个人中心】查看会员状态，再次感谢您对小爱的支持 :)";
				}
				CommonHelper.showMsgDialog(PayAcvitity.this, str);

				break;
			case -100:// 服务器错误
				System.out.println("==== -100 服务器错误");
				// Server errors and codes -11 and -2 leave the stored id in place and offer a
				// retry, so the same order can be checked again.
				showReCheckOrderDialog();
				break;
			case -11:
			case -2:
				showReCheckOrderDialog();
				break;
			// Codes -12, -3 and -13 end the check for good: the flag is reset and the stored id
			// removed; only -3 and -13 tell the user, as an expired and an invalid order.
			case -12:
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
				break;
			case -3:// 订单过期
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
				Toast.makeText(PayAcvitity.this, "订单已过期", Toast.LENGTH_LONG).show();
				break;
			case -13:// 非法订单
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
				Toast.makeText(PayAcvitity.this, "非法的订单信息", Toast.LENGTH_LONG).show();
				break;
			// A timeout keeps the stored id, warns about the network and offers a retry.
			case -1:
				Toast.makeText(PayAcvitity.this, "连接超时，请确认网络状态", Toast.LENGTH_LONG).show();
				showReCheckOrderDialog();
				break;
			}
		}
	};

	/**
	 * Handles the result of checkAccoutStatus: -200 asks the user to sign in again, -1 warns about
	 * the network and closes the screen, and any other code reads the pay mode from DataManager.
	 */
	Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (statusDialog != null && statusDialog.isShowing()) {
				statusDialog.dismiss();
			}
			if (msg.what == -200) {
				showNeedReLoginDialog();
			} else if(msg.what == -1){
				Toast.makeText(PayAcvitity.this,"当前网络不稳定，请重试或连接Wifi操作",Toast.LENGTH_LONG).show();
				PayAcvitity.this.finish();
			} else {
				payMode = DataManager.pay_mode;
				if(payMode != 3){
					tv_tip.setVisibility(View.VISIBLE);
					tv_help.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Receives the result map posted by the payment thread in signHandler; the map is wrapped in
	 * PayResult and its status string decides the outcome.
	 */
	private Handler alipayCallbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				// Success only starts activation when no resume check is in progress. The stored
				// id is cleared first, and activeHandler writes cur_order_id back if verification
				// needs a retry, so checkOrder can find it again.
				if (!PayAcvitity.this.isChecking) {
					clearTradeOrder();//清除orderId,防止发送成功验证成功后orderId重复发送
					dismissCheckDialog();
					gotoActiveVip2();//刷新会员
				}
			} else {
				// 该笔交易是否真实支付成功，需要依赖服务端的异步通知。
				if (TextUtils.equals(resultStatus, "8000")) {
				} else if (TextUtils.equals(resultStatus, "4000")) {
					// Statuses 4000, 5000, 6002 and any other abandon the order: flag reset,
					// dialogs dismissed and stored id removed, each with its own message except
					// the catch-all.
					PayAcvitity.this.isChecking = false;
					dismissCheckDialog();
					clearTradeOrder();
					Toast.makeText(PayAcvitity.this, "支付失败", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6004")) {
					// 该笔交易是否真实支付成功，需要依赖服务端的异步通知。
				} else if (TextUtils.equals(resultStatus, "5000")) {
					PayAcvitity.this.isChecking = false;
					dismissCheckDialog();
					clearTradeOrder();
					Toast.makeText(PayAcvitity.this, "重复的请求", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					PayAcvitity.this.isChecking = false;
					dismissCheckDialog();
					clearTradeOrder();
					Toast.makeText(PayAcvitity.this, "连接超时，请确认网络状态并且手机时间正确", Toast.LENGTH_LONG).show();
				} else {
					// 其它支付错误
					PayAcvitity.this.isChecking = false;
					dismissCheckDialog();
					clearTradeOrder();
				}
			}
		};
	};

	/**
	 * Handles the verification started by gotoActiveVip2 right after a successful payment; the
	 * codes are handled as in checkTradeOrderHandler.
	 */
	private Handler activeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissal errors are only logged so the result code is still handled.
			try {
				if (activeDialog != null && activeDialog.isShowing()) {
					activeDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 1:
				MainActivity.isVip = true;
				MainActivity.isNewPay=true;
				// cur_order_id is emptied and the stored id removed; the success dialog then shows
				// either the permanent-membership label or the formatted expiry date.
				cur_order_id="";
				PayAcvitity.this.isChecking = false;
				String str_time;

				SharedPreferences.Editor editor = sf.edit();
				editor.putInt("_vip",DataManager.vip);
				editor.putLong("_v_new_vaild",DataManager.vip_vaild);
				editor.putBoolean("_remind_renew_vip", true);
				editor.putString("_mytrade_order_id", null);
				editor.commit();

				long v_vaild = DataManager.vip_vaild;
				if (v_vaild == 9999999999L) {
					str_time = "永久荣誉会员";
				} else {
					String strTime = TextUnit.getTimeStrYYMMDD(v_vaild*1000);
					str_time = strTime;
				}
				showVipSuccessDialog(str_time);
				break;
			case -100:// 服务器错误
				// Retryable codes (-100, -11, -2, -1) write cur_order_id back to preferences,
				// because the payment callback cleared it before verifying; the retry prompt then
				// re-runs checkOrder, which reads the stored id.
				sf.edit().putString("_mytrade_order_id", cur_order_id).commit();
				System.out.println("==== -100 服务器错误");
				showReCheckOrderDialog();
				break;
			case -11:
				sf.edit().putString("_mytrade_order_id", cur_order_id).commit();
				showReCheckOrderDialog();
				break;
			case -2:
				sf.edit().putString("_mytrade_order_id", cur_order_id).commit();
				showReCheckOrderDialog();
				break;
			// As in the resume check, -12, -3 and -13 give up on the order and remove the stored
			// id.
			case -12:
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
				break;
			case -3:// 支付订单已关闭
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
				Toast.makeText(PayAcvitity.this, "订单已关闭 请重新发起支付", Toast.LENGTH_LONG).show();
				break;
			case -13:// 非法订单
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
				Toast.makeText(PayAcvitity.this, "非法的订单信息", Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(PayAcvitity.this, "连接超时，请确认网络状态", Toast.LENGTH_LONG).show();
				sf.edit().putString("_mytrade_order_id", cur_order_id).commit();
				showReCheckOrderDialog();
				break;
			}
		}
	};

	/**
	 * Retry prompt shared by both verification paths; checkOrder and showReCheckOrderDialog test
	 * isShowing so a second copy is never stacked.
	 */
	Dialog reCheckDialog;

	/**
	 * Wires each price row to goToPay with its month count and, inside the sale window, restyles
	 * the page and sets DISCOUNT.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before the layout is inflated so the views pick it up.
		setTheme(ThemeManager.getTheme(PayAcvitity.this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// The preferences are opened before any listener can fire, since every order step reads or
		// writes them.
		sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);

		tv_help = (TextView) findViewById(R.id.tv_help);

		findViewById(R.id.pay_1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPay(1);
			}
		});
		findViewById(R.id.pay_3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPay(3);
			}
		});
		findViewById(R.id.pay_6).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPay(6);
			}
		});
		findViewById(R.id.pay_12).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPay(12);
			}
		});
		findViewById(R.id.pay_999).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPay(999);
			}
		});
		findViewById(R.id.tv_help).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help dialog's button copies a fixed contact string to the clipboard and
				// confirms with a toast.
				final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
				my_dialog.setCanceledOnTouchOutside(true);
				my_dialog.setContentView(R.layout.dialog_needhelp_pay);
				my_dialog.show();
				my_dialog.findViewById(R.id.btn_click).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						my_dialog.dismiss();
						ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(null,"123456789");
						clipboard.setPrimaryClip(clip);
						Toast.makeText(PayAcvitity.this,"已复制，请打开QQ加好友哈",Toast.LENGTH_SHORT).show();
					}
				});;
			}
		});

		payMode = 3;
		//节日打折
		try {
			long newYear_begin = 1518019200000L;//2018-02-08
			long newYear_end = 1520006400000L;//2018-03-03

			// The time tested is the later of the device clock and the stored "last_local_time",
			// so a device clock set backwards still counts as at least that stored time.
			long serverTime = System.currentTimeMillis();
			long last_loacl_Time = sf.getLong("last_local_time",0);
			if(last_loacl_Time > serverTime){
				serverTime = last_loacl_Time;
			}

			// Inside the window the labels get fixed discounted prices and DISCOUNT becomes 0.9f;
			// goToPay then charges the same fixed amounts, for example 10.5 instead of 12.0 for
			// one month, rather than multiplying by DISCOUNT.
			if(serverTime >= newYear_begin && serverTime <= newYear_end){
				//打折
				findViewById(R.id.tv_top).setVisibility(View.GONE);
				ImageView img = (ImageView) findViewById(R.id.img);
				img.setImageResource(R.drawable.cat_new_year);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
				lp.height = getResources().getDimensionPixelSize(R.dimen.newYear_cat_height);
				lp.topMargin = getResources().getDimensionPixelSize(R.dimen.newYear_cat_top_margin);
				findViewById(R.id.tv_3).setVisibility(View.VISIBLE);

				TextView tv_one = (TextView) findViewById(R.id.tv_one);
				TextView tv_two =(TextView) findViewById(R.id.tv_two);
				tv_one.setTextColor(getResources().getColor(R.color.newYearRed));
				tv_one.setText("喜迎新年折上再享9折优惠~");
				tv_one.setTypeface(null, Typeface.BOLD);
				tv_two.setTextColor(getResources().getColor(R.color.newYearRed));
				tv_two.setTypeface(null, Typeface.BOLD);
				tv_two.setText("一年仅此一次不要错过哈~");
				DISCOUNT = 0.9f;

				((TextView)findViewById(R.id.tv_name_1)).setTextColor(getResources().getColor(R.color.newYearRed));
				((TextView)findViewById(R.id.tv_name_3)).setTextColor(getResources().getColor(R.color.newYearRed));
				((TextView)findViewById(R.id.tv_name_6)).setTextColor(getResources().getColor(R.color.newYearRed));
				((TextView)findViewById(R.id.tv_name_12)).setTextColor(getResources().getColor(R.color.newYearRed));
				((TextView)findViewById(R.id.tv_name_999)).setTextColor(getResources().getColor(R.color.newYearRed));


				((TextView)findViewById(R.id.tv_name_1)).setTypeface(null, Typeface.BOLD);
				((TextView)findViewById(R.id.tv_name_3)).setTypeface(null, Typeface.BOLD);
				((TextView)findViewById(R.id.tv_name_6)).setTypeface(null, Typeface.BOLD);
				((TextView)findViewById(R.id.tv_name_12)).setTypeface(null, Typeface.BOLD);
				((TextView)findViewById(R.id.tv_name_999)).setTypeface(null, Typeface.BOLD);

				TextView tv_price_1 = ((TextView)findViewById(R.id.tv_price_1));
				TextView tv_price_3 = ((TextView)findViewById(R.id.tv_price_3));
				TextView tv_price_6 = ((TextView)findViewById(R.id.tv_price_6));
				TextView tv_price_12 = ((TextView)findViewById(R.id.tv_price_12));
				TextView tv_price_999 = ((TextView)findViewById(R.id.tv_price_999));
				tv_price_1.setBackgroundColor(getResources().getColor(R.color.bgOne));
				tv_price_3.setBackgroundColor(getResources().getColor(R.color.bgOne));
				tv_price_6.setBackgroundColor(getResources().getColor(R.color.bgOne));
				tv_price_12.setBackgroundColor(getResources().getColor(R.color.bgOne));
				tv_price_999.setBackgroundColor(getResources().getColor(R.color.bgOne));
				tv_price_1.setText("¥10.5");
				tv_price_3.setText("¥27.0");
				tv_price_6.setText("¥43.0");
				tv_price_12.setText("¥64.5");
				tv_price_999.setText("¥240");

				TextView tv_discount_1 = ((TextView)findViewById(R.id.tv_discount_1));
				TextView tv_discount_3 = ((TextView)findViewById(R.id.tv_discount_3));
				TextView tv_discount_6 = ((TextView)findViewById(R.id.tv_discount_6));
				TextView tv_discount_12 = ((TextView)findViewById(R.id.tv_discount_12));
				TextView tv_discount_999 = ((TextView)findViewById(R.id.tv_discount_999));


				tv_discount_1.setText("10.5元/月");
				tv_discount_3.setText("85折优惠  9元/月");
				tv_discount_6.setText("7折优惠    7元/月");
				tv_discount_12.setText("5折优惠  5.4元/月");

				tv_discount_1.setTextColor(getResources().getColor(R.color.newYearRed));
				tv_discount_3.setTextColor(getResources().getColor(R.color.newYearRed));
				tv_discount_6.setTextColor(getResources().getColor(R.color.newYearRed));
				tv_discount_12.setTextColor(getResources().getColor(R.color.newYearRed));
				tv_discount_999.setTextColor(getResources().getColor(R.color.newYearRed));

			}



		} catch (Exception e) {
			// Any failure while restyling is only logged and the activity still opens.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back to the foreground, a stored but unverified order is
		// checked again.
		checkOrder();
	}

	/**
	 * Verifies a stored order id after a 13000 ms delay, behind a dialog the user cannot close.
	 */
	void checkOrder() {
		try {
			// Returns early while a check or retry prompt is already on screen, so repeated
			// onResume calls do not start parallel checks.
			if ((checkDialog != null && checkDialog.isShowing())
					|| (reCheckDialog != null && reCheckDialog.isShowing())) {
				return;
			}
		} catch (Exception e1) {
		}

		// Nothing is shown when no usable order id is stored.
		if (!checkTradeOrderId())
			return;
		System.out.println(" ========== 查订单  ");
		checkDialog = new ProgressDialog(PayAcvitity.this);
		checkDialog.setMessage("正在核对订单状态，请耐心等待一下哦~ (大约需要10秒)");
		checkDialog.setCancelable(false);
		// Returning true for the back key consumes it, so together with setCancelable(false) the
		// user cannot close the dialog while the check is pending.
		checkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽物理back键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		checkDialog.show();
		// The delay is posted through a view of this screen. When it fires, the stored id is read
		// again, because the payment callback or the close button may have removed it meanwhile;
		// in that case only the dialog is dismissed.
		findViewById(R.id.pay_3).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (checkTradeOrderId()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// isChecking is set on the worker thread before the network call; it
							// is reset only by a final result code or by the retry prompt's close
							// button.
							PayAcvitity.this.isChecking = true;

							String tradeOrderId = sf.getString("_mytrade_order_id", null);
							MyNetworkUnit mNetworkUnit = new MyNetworkUnit();
							// The blocking network call runs off the UI thread; its int code goes
							// to checkTradeOrderHandler, which runs on the UI thread.
							int code = mNetworkUnit.chekTradeOrder(tradeOrderId);
							checkTradeOrderHandler.sendEmptyMessage(code);
						}
					}).start();
				} else {
					dismissCheckDialog();
				}

			}
		}, 13000);
	}

	/**
	 * Hides both the check dialog and the retry prompt; each dismissal is guarded separately, so a
	 * failure in the first does not leave the second open.
	 */
	void dismissCheckDialog() {
		try {
			if (checkDialog != null && checkDialog.isShowing()) {
				checkDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (reCheckDialog != null && reCheckDialog.isShowing()) {
				reCheckDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the stored id passes TextUnit.checkStringGood; a removed key reads as null.
	 */
	boolean checkTradeOrderId() {
		String tradeOrderId = sf.getString("_mytrade_order_id", null);
		return TextUnit.checkStringGood(tradeOrderId);
	}

	void clearTradeOrder() {
		// Writing null through the editor removes the key, and commit writes synchronously, so the
		// next checkTradeOrderId already sees it gone.
		sf.edit().putString("_mytrade_order_id", null).commit();
	}

	/**
	 * Shows at most one retry prompt, which back and outside touches cannot close; its two buttons
	 * are the only way out.
	 */
	void showReCheckOrderDialog() {
		try {
			if (reCheckDialog != null && reCheckDialog.isShowing()) {
				return;
			}
		} catch (Exception e2) {
		}
		reCheckDialog = new Dialog(PayAcvitity.this, R.style.theme_myDialog);
		reCheckDialog.setContentView(R.layout.dialog_pay_check);
		reCheckDialog.setCanceledOnTouchOutside(false);
		reCheckDialog.setCancelable(false);
		reCheckDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽物理back键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		reCheckDialog.show();
		reCheckDialog.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before checkOrder runs, because checkOrder returns early while this
				// prompt is showing.
				reCheckDialog.dismiss();
				checkOrder();
			}
		});
		reCheckDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing abandons the order: the flag is reset and the stored id removed, so
				// onResume will not check it again.
				reCheckDialog.dismiss();
				PayAcvitity.this.isChecking = false;
				clearTradeOrder();
			}
		});
	}

	/**
	 * Asks the server for the pay mode behind a dialog the user cannot close; the worker waits
	 * 1000 ms before the call and posts the code to statusHandler.
	 */
	void checkAccoutStatus() {
		statusDialog = new ProgressDialog(PayAcvitity.this);
		statusDialog.setMessage("正在验证用户信息,请稍等哦..");
		statusDialog.setCancelable(false);
		statusDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽物理back键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		statusDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				MyNetworkUnit mNetworkUnit = new MyNetworkUnit();
				int code = mNetworkUnit.checkPayMode();
				statusHandler.sendEmptyMessage(code);
			}
		}).start();
	}

	/**
	 * Blocking notice whose only button closes this screen.
	 */
	void showNeedReLoginDialog() {
		final Dialog dialog = new Dialog(PayAcvitity.this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_pay_sessionid_overtime);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽物理back键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
		dialog.findViewById(R.id.btn_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PayAcvitity.this.finish();
			}
		});
	}


	/**
	 * Maps a month count to a price and order text; an unknown count leaves price at 0 and nothing
	 * is started.
	 */
	public void goToPay(int month){
		double price = 0;
		String subject = "";
		String body = "";
		switch (month) {
		case 1:
			curPayMonths = "1";
			price = PRICE_MONTH_1;
			// During the sale a fixed discounted amount replaces the base price; the same pattern
			// repeats for every period.
			if(DISCOUNT == 0.9f){
				price = 10.5;
			}
			subject = "1个月小爱会员";
			body = "开通小爱会员，专享会员功能";
			break;
		case 3:
			curPayMonths = "3";
			price = PRICE_MONTH_3;
			if(DISCOUNT == 0.9f){
				price = 27.0;
			}
			subject = "3个月小爱会员";
			body = "开通小爱会员，专享会员功能";
			break;
		case 6:
			curPayMonths = "6";
			price = PRICE_MONTH_6;
			if(DISCOUNT == 0.9f){
				price = 43.0;
			}
			subject = "6个月小爱会员";
			body = "开通小爱会员，专享会员功能";
			break;
		case 12:
			curPayMonths = "12";
			price = PRICE_MONTH_12;
			if(DISCOUNT == 0.9f){
				price = 64.5;
			}
			subject = "12个月小爱会员";
			body = "开通小爱会员，专享会员功能";
			break;
		case 999:
			curPayMonths = "999";
			price = PRICE_MONTH_999;
			if(DISCOUNT == 0.9f){
				price = 240.0;
			}
			subject = "小爱永久荣誉会员";
			body = "开通小爱永久荣誉会员，小爱陪伴一生";
			break;
		default:
			break;
		}
		
		// price+"" yields the decimal form passed on to the order, such as "27.0" or "240.0".
		if (price != 0) {
			try {
				System.gc();
			} catch (Exception e) {
			}
			goAlipay( price+"", subject, body);
		}
		
	}

	ProgressDialog signProgressDialog;
	/**
	 * Verifies cur_order_id, the order just paid, on a worker thread and hands the code to
	 * activeHandler.
	 */
	void gotoActiveVip2() {
		activeDialog = new ProgressDialog(PayAcvitity.this);
		activeDialog.setMessage("正在核对订单，请稍等片刻哦~");
		activeDialog.setCancelable(false);
		activeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽物理back键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		activeDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyNetworkUnit mNetworkUnit = new MyNetworkUnit();
				int code = mNetworkUnit.chekTradeOrder(cur_order_id);
				activeHandler.sendEmptyMessage(code);
			}
		}).start();
	}

	/**
	 * Id of the order built by the latest goAlipay. It lives only in memory, while the copy under
	 * "_mytrade_order_id" is what onResume reads.
	 */
	String cur_order_id;
	/**
	 * URL-encoded order parameters kept until the server returns the signature; signHandler
	 * appends the signature to them.
	 */
	String cur_coded_orderParam;

	/**
	 * Builds the order map once and renders it twice: the unencoded form is sent to the server to
	 * sign, and the encoded form is kept to build the final order string.
	 */
	void goAlipay(String price, String subject, String body) {
		cur_order_id = getAlipayOrderId();
		Map<String, String> values_map = OrderInfoUtil2_0.buildOrderParamMap(ALIPAY_APPID, cur_order_id, subject,body,price);
		final String unCode_cur_orderParam = OrderInfoUtil2_0.buildOrderParam(values_map, false);
		cur_coded_orderParam = OrderInfoUtil2_0.buildOrderParam(values_map, true);
		showProgressDialog();
		// 订单参数交由服务器签名
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyNetworkUnit mNetworkUnit = new MyNetworkUnit();
				// Sent with the month count and the order id; the result code goes to signHandler.
				int code = mNetworkUnit.aliPaySignParams(unCode_cur_orderParam, curPayMonths,cur_order_id);
				signHandler.sendEmptyMessage(code);
			}
		}).start();
	}

	/**
	 * Handles the sign request: -200 reports an expired login, -1 a timeout, and 1 launches
	 * payment; other codes only close the progress dialog.
	 */
	Handler signHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (signProgressDialog != null && signProgressDialog.isShowing()) {
				signProgressDialog.dismiss();
			}
			switch (msg.what) {
			case -200:
				CommonHelper.showMsgDialog(PayAcvitity.this, "亲，你的登录凭证已失效，请打开主页左侧菜单中的【更多】进行注销帐号，重新登录一下哦~");
				break;
			case -1:
				Toast.makeText(PayAcvitity.this, "连接超时，请确认网络可用", Toast.LENGTH_LONG).show();
				break;
			case 1:

				String baseCodeSign="";
				// The signature from DataManager is URL-encoded as UTF-8; if encoding fails it
				// stays empty and the order string ends in "&sign=".
				try {baseCodeSign = URLEncoder.encode(DataManager.alipay_sign,"UTF-8");} catch (Exception e) {}
				final String orderInfo = cur_coded_orderParam + "&sign=" + baseCodeSign;

				// 存储当前的orderId到本地
				SharedPreferences.Editor editor = sf.edit();
				// The id is persisted before the payment starts, so onResume can still verify it
				// if the screen is left or recreated before the callback arrives.
				editor.putString("_mytrade_order_id", cur_order_id);
				editor.commit();

				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(PayAcvitity.this);
						// payV2 blocks until the payment finishes, which is why it runs on its own
						// thread; its result map goes to alipayCallbackHandler on the UI thread.
						Map<String, String> result = alipay.payV2(orderInfo, false);
						Log.i("msp", result.toString());

						Message msg = new Message();
						msg.obj = result;
						alipayCallbackHandler.sendMessage(msg);
					}
				};
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				break;
			}
		}
	};

	/**
	 * Creates a new progress dialog on each call; signHandler dismisses the latest one.
	 */
	void showProgressDialog() {
		signProgressDialog = new ProgressDialog(PayAcvitity.this);
		signProgressDialog.setMessage("正在生成订单...");
		signProgressDialog.setCanceledOnTouchOutside(false);
		signProgressDialog.setCancelable(false);
		signProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽物理back键
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		signProgressDialog.show();
	}

	/**
	 * Builds the order id from a 14-digit local timestamp, two unpadded random numbers from 0 to
	 * 999, "00" and the stored uid.
	 */
	String getAlipayOrderId() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String t = format.format(date);
		int uid = sf.getInt("_uid" ,-1);

		Random r = new Random();
		// For random values 7 and 452 and uid 35, the timestamp is followed by "74520035". Without
		// a stored uid the id ends in "00-1", and the unpadded numbers make its length vary.
		return t + (r.nextInt(1000)) +(r.nextInt(1000))+"00"+uid;
	}


	/**
	 * Preferences file "sf_diary", opened in onCreate; it holds the pending order id, the
	 * persisted membership state and the uid read for order ids.
	 */
	SharedPreferences sf;



	/**
	 * Its button copies text through CommonHelper.ClipEmail and confirms with a toast;
	 * unSupportWeixin behaves the same with another layout.
	 */
	void unSupportAlipay() {
		final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_unsupport_alipay);
		my_dialog.show();
		((Button) my_dialog.findViewById(R.id.btn_click)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog.dismiss();
				CommonHelper.ClipEmail(PayAcvitity.this);
				Toast.makeText(PayAcvitity.this, "亲,复制成功,请打开支付宝操作一下哦~", Toast.LENGTH_LONG).show();
			}
		});
	}

	void unSupportWeixin() {
		final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_unsupport_weixin);
		my_dialog.show();
		((Button) my_dialog.findViewById(R.id.btn_click)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog.dismiss();
				CommonHelper.ClipEmail(PayAcvitity.this);
				Toast.makeText(PayAcvitity.this, "亲,复制成功,请打开支付宝操作一下哦~", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Outside touches cannot close it but back can. Its button copies text and then opens the
	 * trust dialog, and the tv_why link opens the explanation dialog.
	 */
	void unSupportPayinAppNow() {
		final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(false);
		my_dialog.setCancelable(true);
		my_dialog.setContentView(R.layout.dialog_unsupport_payinapp_new);
		my_dialog.show();
		((Button) my_dialog.findViewById(R.id.btn_click)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog.dismiss();
				CommonHelper.ClipEmail(PayAcvitity.this);
				showUnTrustDialog();
			}
		});
		my_dialog.findViewById(R.id.tv_why).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnSupportPayinAppWhy();
			}
		});
	}

	void showUnSupportPayinAppWhy() {
		final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_unsupport_payinapp_why);
		my_dialog.show();
		((Button) my_dialog.findViewById(R.id.btn_click)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog.dismiss();

			}
		});
	}

	void showUnTrustDialog() {
		final Dialog my_dialog = new Dialog(PayAcvitity.this,R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_unsupport_payinapp_trust);
		my_dialog.show();
		((Button) my_dialog.findViewById(R.id.btn_click)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog.dismiss();
			}
		});
	}

	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the default locale.
	 */
	private static String getTimeStamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	/**
	 * 显示开通成功提示框
	 */
	void showVipSuccessDialog(String strTime) {
		final Dialog my_dialog = new Dialog(PayAcvitity.this, R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_vip_success);
		my_dialog.show();

		// Besides outside touches, only the OK button closes the dialog; tv_date receives either a
		// formatted expiry date or the permanent-membership label.
		my_dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog.dismiss();
			}
		});
		((TextView) my_dialog.findViewById(R.id.tv_date)).setText(strTime);
	}


}
