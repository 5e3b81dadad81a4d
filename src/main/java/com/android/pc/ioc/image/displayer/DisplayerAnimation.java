/*
 * Interface for code that puts a finished bitmap into an ImageView.
 */
package com.android.pc.ioc.image.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface DisplayerAnimation {
	
	public void show(ImageView imageview,Bitmap image);
	

}
