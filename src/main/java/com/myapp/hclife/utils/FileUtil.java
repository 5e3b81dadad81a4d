/*
 * Writes and reads one Java-serialized object per app-private file, named by the caller. Failures
 * are absorbed: a failed save only prints a stack trace, and a failed read returns null.
 */
package com.myapp.hclife.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象保存到应用私有文件里（保存 null 即清除）
 */
public class FileUtil {

	public static void saveObject(Context context, Object object, String name) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 没有保存过时返回 null */
	public static Object readObject(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			// Also returns null for a corrupt stream or an incompatible class, so callers cannot
			// tell these cases from a file that was never saved.
			return null;
		}
	}
}
