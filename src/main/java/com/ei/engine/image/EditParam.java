/*
 * Integer adjustment values passed to EditFilter's native filter, where zero in every field means
 * no change. clone and copyTo copy all ten fields, hasChanged reports whether any is nonzero, and
 * toString lists them for the filter's debug log; a new field has to be added to all three.
 */
package com.ei.engine.image;

/**
 * @Desc 对比度 亮度 色彩信息相关参数
 */
public class EditParam extends Param {
	// 亮度
	public int brightness;
	// 对比度
	public int contrast;
	// 细节
	public int detail;
	// 饱和度
	public int saturation;
	// 色温度
	public int temp;
	// 色调
	public int tint;

	// 边缘
	public int strength; // 边缘强度
	public int length;  // 边缘长度
	// 高光
	public int highlight;
	// 阴影/暗调
	public int shadow;
	

	public EditParam() {

	}

	@Override
	public EditParam clone() {
		EditParam param = new EditParam();
		copyTo(param);
		return param;
	}
	
	public void copyTo(EditParam param) {
		param.brightness = brightness;
		param.contrast = contrast;
		param.detail = detail;
		param.saturation = saturation;
		param.temp = temp;
		param.tint = tint;
		param.strength = strength;
		param.length = length;
		param.highlight = highlight;
		param.shadow = shadow;
	}
	
	/**
	 * Brightness 5 with the rest at 0 returns true; a fresh instance returns false.
	 */
	public boolean hasChanged() {
		return brightness != 0 || contrast != 0 || detail != 0 || saturation != 0
				|| temp != 0 || tint != 0 || strength != 0 || length != 0
				|| highlight != 0 || shadow != 0;
	}

	@Override
	public String toString() {
		return new StringBuilder("[brightness=").append(brightness)
				.append(",contrast=").append(contrast)
				.append(",detail=").append(detail)
				.append(",saturation=").append(saturation)
				.append(",temp=").append(temp)
				.append(",tint=").append(tint)
				.append(",strength=").append(strength)
				.append(",length=").append(length)
				.append(",highlight=").append(highlight)
				.append(",shadow=").append(shadow)
				.append("]").toString();
	}
}
