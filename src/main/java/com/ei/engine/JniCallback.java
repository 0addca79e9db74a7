/*
 * Serves native code with asset bytes: readAssets loads a whole asset through the running
 * EISystem's AssetManager and returns it, or null on any failure.
 */
package com.ei.engine;

import android.content.res.AssetManager;

import java.io.InputStream;

public class JniCallback {

	public static byte[] readAssets(String name) {
		byte[] retArray = null;
		AssetManager assetManager = EISystem.instance.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(name);
			retArray = new byte[inputStream.available()];

			int totalNum = retArray.length;
			int readNum = 0;
			int offset = 0;
			// Each read fills the unread tail; a 10-byte asset read as 6 then 4 leaves totalNum at
			// 0, the next read returns 0 and the loop ends.
			do {
				readNum = inputStream.read(retArray, offset, totalNum);
				if (readNum <= 0) {
					break;
				}
				offset += readNum;
				totalNum -= readNum;
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
			retArray = null;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}

		return retArray;
	}
}
