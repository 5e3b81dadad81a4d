/*
 * Callback base for image display: the start, progress and fail hooks do nothing by default, and
 * subclasses must implement finishLoader, which returns a Bitmap.
 */
package com.android.pc.ioc.image.displayer;

import android.graphics.Bitmap;

import com.android.pc.ioc.image.view.AsyImageView;

public abstract class DisplayerLister {

	public void startLoader(final AsyImageView iv){};
	
	public void progressLoader(int index,AsyImageView iv){};
	
	public void failLoader(AsyImageView iv){};
	
	public abstract Bitmap finishLoader(Bitmap bitmap,AsyImageView iv);
	
}
