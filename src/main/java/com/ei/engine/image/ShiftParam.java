/*
 * Holds the shift filter's settings as public fields, with copying, printing and a check for
 * whether they differ from their defaults.
 */
package com.ei.engine.image;

public class ShiftParam extends Param {
	private static final long serialVersionUID = 3320296422398316039L;
	/**
	 * Values meant for shiftType; ROUND equals the default 0.
	 */
	public static int ROUND = 0, LINE = 1;
	public boolean shiftAll;
	public int shiftType, radius1, radius2, centerX, centerY, degree, strength;
	
	@Override
	public ShiftParam clone() {
		// Built with copyTo, so only the eight fields copyTo sets are carried over.
		ShiftParam p = new ShiftParam();
		this.copyTo(p);
		return p;
	}
	
	/**
	 * Default here means every field zero or false except strength, which is 60. Example: a new
	 * object with strength set to 60 gives false; leaving strength at 0 gives true.
	 */
	public boolean hasChanged() {
		return shiftAll || shiftType != 0 ||
				radius1 != 0 || radius2 != 0 ||
				centerX != 0 || centerY != 0 || degree != 0 || strength != 60;
	}
	
	/**
	 * initZero picks 0 instead of 60 as the default strength, so an all-zero object gives false
	 * when initZero is true.
	 */
	public boolean hasChanged(boolean initZero) {
		return shiftAll || shiftType != 0 ||
				radius1 != 0 || radius2 != 0 ||
				centerX != 0 || centerY != 0 || degree != 0 ||
				strength != (initZero ? 0 : 60);
	}
	
	@Override
	public String toString() {
		return "[shiftAll=" + shiftAll + ",shiftType=" +
		shiftType + ",radius1=" + radius1 + ",radius2=" +
				radius2 + ",centerX=" + centerX + ",centerY=" +
				centerY + ",degree=" + degree + ",strength=" + strength + "]";
	}
	
	/**
	 * Overwrites every field of param, which must not be null.
	 */
	public void copyTo(ShiftParam param) {
		param.shiftAll = shiftAll;
		param.shiftType = shiftType;
		param.radius1 = radius1;
		param.radius2 = radius2;
		param.centerX = centerX;
		param.centerY = centerY;
		param.degree = degree;
		param.strength = strength;
	}
}
