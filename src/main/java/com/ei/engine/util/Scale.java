/*
 * Multiplies sizes by one factor set with init; before init the factor is 0 and every result is 0.
 */
package com.ei.engine.util;

/**
 * 根据屏幕调整大小
 *
 */
public class Scale {
	private static float scale;
	
	public static void init(float _scale) {
		scale = _scale;
	}
	
	public static float $(float value) {
		return scale * value;
	}
	
	/**
	 * Example: after init(1.5f), 11 becomes 16.5, which round makes 17, ceil 17 and floor 16.
	 */
	public static int round(float value) {
		return Math.round($(value));
	}
	
	public static int ceil(float value) {
		return (int) Math.ceil($(value));
	}
	
	public static int floor(float value) {
		return (int) Math.floor($(value));
	}
}
