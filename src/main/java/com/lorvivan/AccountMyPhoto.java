/*
 * Pairs a Bitmap with a name string.
 */
package com.lorvivan;

import android.graphics.Bitmap;

public class AccountMyPhoto {

	public Bitmap bitmap;
	public String name;
    
	public AccountMyPhoto(Bitmap btp,String n){
		this.bitmap=btp;
		this.name=n;
	}

}
