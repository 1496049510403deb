/*
 * Routing screen that picks the first real screen from flags in the "sf_diary" preferences and
 * then closes itself. A first launch goes to the welcome screen once. Without a stored session it
 * goes to login. Otherwise it loads the vip level and opens the main screen with the splash screen
 * on top.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lorvivan.DataManager;

public class EntryActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences sf=getSharedPreferences("sf_diary", MODE_PRIVATE);
		
		boolean isViewWelcome=sf.getBoolean("_view_welcome", false);
		boolean isFirst=sf.getBoolean("diary_first_in", true);
		// "_view_welcome" is set before the welcome screen opens, so later launches skip it even
		// if that screen is left early.
		if(!isViewWelcome && isFirst){
			SharedPreferences.Editor editor=sf.edit();
			editor.putBoolean("_view_welcome", true);
			editor.commit();
			startActivity(new Intent(EntryActivity.this, com.daldetec.cherish.WelcomeActivity.class));
		}
		else{
			if(sf.getString("_session", "").equals("")){
				startActivity(new Intent(EntryActivity.this, com.daldetec.cherish.LoginActivity.class));
			}
			else{
				DataManager.vip=sf.getInt("_vip", 0);
				
				startActivity(new Intent(EntryActivity.this, com.daldetec.cherish.MainActivity.class));
				
				// Started after MainActivity so the splash sits on top. When it finishes, the main
				// screen is already underneath.
				startActivity(new Intent(EntryActivity.this, com.daldetec.cherish.FlashActivity.class));
			}
		}
		// Finishing keeps this routing screen out of the back stack.
		finish();
	}

}
