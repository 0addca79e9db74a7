/*
 * Mutable holder for one cell's weight, offset, scale and angle.
 */
package com.ei.hdrphoto.collage;

public final class CellParams
{
	public float weight;
	public float offsetX;
	public float offsetY;
	public float scale;
	public float angle;
}
