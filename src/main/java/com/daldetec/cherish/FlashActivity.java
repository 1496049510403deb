/*
 * Splash screen showing a random background picture and a random line from the "words" string
 * array. It closes itself after three seconds. The back button is ignored while it is shown.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class FlashActivity extends Activity
{
	ImageView img_bg;
	boolean show;
	TextView tv;
	String[] words;
	
	/**
	 * Index range is 0..15. Math.random() is below 1, so (int)(random*16) never reaches 16.
	 */
	int[] bgs={R.drawable.f_0,R.drawable.f_1,R.drawable.f_2,R.drawable.f_3,R.drawable.f_4,
			R.drawable.f_5,R.drawable.f_6,R.drawable.f_9,R.drawable.f_11,R.drawable.f_12,
			R.drawable.f_13,R.drawable.f_14,R.drawable.f_14,R.drawable.f_16,R.drawable.f_17,
			R.drawable.f_18};
			
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		
		img_bg=(ImageView)findViewById(R.id.img_bg);
		tv=(TextView)findViewById(R.id.tv);
		words=getResources().getStringArray(R.array.words);
		// Any index from 0..length-1; an empty array fails in the try below, and the catch handles it.
		int target=(int) (Math.random() * words.length);
		if(target>words.length-1){
			target=words.length-1;
		}
		
		int imgTarget=(int) (Math.random() * bgs.length);
		try{
			img_bg.setImageResource(bgs[imgTarget]);
			tv.setText(words[target]);
		}catch(Exception e){
			e.printStackTrace();
			// The fallback image is used if either lookup fails. The text is left unset in that
			// case.
			img_bg.setImageResource(R.drawable.f_9);
		}
		
		
		// The delay is 3000 ms. The runnable is posted on the image view so it runs on the UI
		// thread.
		img_bg.postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				finish();
			}
		}, 3000);
	}

	/**
	 * The empty override means back does nothing, so the splash can only close through the timer.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Requests garbage collection after the splash closes, so the large background bitmap
			// can be reclaimed sooner.
			System.gc();
		}
		catch (Exception e)
		{
		}
	}
}
