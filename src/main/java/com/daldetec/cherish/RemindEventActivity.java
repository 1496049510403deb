/*
 * Shows a full-screen reminder for one stored event, even over the lock screen, and keeps alerting
 * until the user taps OK. onCreate takes the event id from the "_id" extra and loads the event
 * through DButil. It closes at once when the id is missing or negative, when no event is found, or
 * when the event's trigger flag is below zero. Otherwise it fills in the content, remark, date and
 * urgency label, holds a wake lock, and after 1.5 seconds starts vibration and a sound
 * notification as the event's flags ask. onPause stops all three, and back is ignored, so only the
 * OK button ends the screen.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorvivan.EventInfo;
import com.sql.DButil;
import com.tool.TextUnit;

import java.util.List;

public class RemindEventActivity extends Activity implements View.OnClickListener{

	Button btn_ok;
	int id ;
	EventInfo eventInfo ;
	/** 通知ID */
	private static int SOUND_ID = 88888888;
	private NotificationManager mgr;
	/** 震动*/
	private Vibrator vibrator;
	PowerManager.WakeLock mWakelock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dialog_remind_event);
		
		id = getIntent().getIntExtra("_id", -1);
		if(id<0){
			finish();
		}else{
			// Only the first row of the result is used.
			List<EventInfo> eventInfos = DButil.getInstance(RemindEventActivity.this).fetchEventByIDEntiy(id);
			if(eventInfos.size()>0){
				eventInfo = eventInfos.get(0);
				
				if(eventInfo.getIsTriggerRemind()<0){
					finish();
					return;
				}
				
				TextView tv_content = (TextView) findViewById(R.id.tv_content);
				TextView tv_remark = (TextView) findViewById(R.id.tv_remark);
				TextView tv_date = (TextView) findViewById(R.id.tv_date);
				TextView tv_em = (TextView) findViewById(R.id.tv_em);
				
				tv_content.setText(eventInfo.getContent());
				tv_remark.setText(eventInfo.getRemark());
				tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
				
				// Urgency 1, 2 and 3 map to red, yellow and green labels; any other value leaves
				// the label as the layout defines it.
				switch (eventInfo.getEm()) {
				case 1:
					tv_em.setText("紧急");
					tv_em.setBackgroundResource(R.color.event_em_red);
					break;
				case 2:
					tv_em.setText("重要");
					tv_em.setBackgroundResource(R.color.event_em_yellow);
					break;
				case 3:
					tv_em.setText("一般");
					tv_em.setBackgroundResource(R.color.event_em_green);
					break;

				default:
					break;
				}
			
				btn_ok = (Button) findViewById(R.id.btn_ok);
				btn_ok.setOnClickListener(this);
				
				btn_ok.postDelayed(new Runnable() {
					@Override
					public void run() {
						// a screen already closed neither vibrates nor rings
						if(isFinishing()){
							return;
						}
						vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						if(eventInfo.getIsVibrate()>0){
							// The pattern waits 600 ms, vibrates 1500, waits 600, vibrates 1500;
							// repeat index 0 loops it until onPause cancels it.
							long[] pattern = {600,1500,600,1500};
							vibrator.vibrate(pattern,0);
						}
						
						mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						if(eventInfo.getIsBell()>0){
							Notification nt = new Notification();// 音乐通知
				            nt.defaults = Notification.DEFAULT_SOUND; //提醒音乐
				            mgr.notify(SOUND_ID, nt);    //发通知
						}
						
					}
				}, 1500);
				final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
				// released in onPause.
				mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK,getComponentName().getShortClassName());
				if(mWakelock!=null){
					mWakelock.acquire();
				}
				
			}else{
				finish();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (mgr != null) {
			mgr.cancel(SOUND_ID);
		}
		// The lock is acquired only in onCreate, while onPause can run more than once. Releasing a
		// counted lock past its count throws, and the catch swallows that.
		try {
			if(mWakelock != null){
				mWakelock.release();
			}
		} catch (Exception e) {
		}
	}
}
