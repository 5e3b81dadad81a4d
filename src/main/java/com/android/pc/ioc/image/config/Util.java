/*
 * Holds five public int constants with the values -1, 0, 2, 3 and 4, and no constant for 1.
 */
package com.android.pc.ioc.image.config;

public class Util {

	//-1
	public static final int ID_NONE = -1;

	//0
	public static final int ID_ZEO = 0;
	
	//2
	public static final int ID_START = 2;
	
	//3
	public static final int ID_PROCESS = 3;
	
	//4
	public static final int ID_FAIL = 4;

	
	
}
