package com.ei.engine.util;

/**
 * Float rectangle as origin plus size (x, y, w, h), unlike RectF which holds the four edges.
 */
public class EIRectF {
	/**
	 * The right edge is x + w and the bottom edge is y + h.
	 */
	public float x, y, w, h;
}
