/*
 * Callback base for URL downloads; only finishLoader, which receives the URL and resulting File,
 * must be overridden.
 */
package com.android.pc.ioc.image.displayer;

import java.io.File;

public abstract class LoaderLister {

	public void startLoader(String url){};
	
	public void progressLoader(int index){};
	
	public void failLoader(String url){};
	
	public abstract void finishLoader(String url,File file);
	
}
