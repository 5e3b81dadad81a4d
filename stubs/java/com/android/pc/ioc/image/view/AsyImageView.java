// Stand-in for the com.android.pc.ioc image library: the image view type its loader callbacks (DisplayerLister) take.
package com.android.pc.ioc.image.view;

import android.content.Context;
import android.widget.ImageView;

public class AsyImageView extends ImageView {

	public AsyImageView(Context context) {
		super(context);
	}
}
