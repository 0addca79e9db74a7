/*
 * Effect parameters: an effect id, frame and vignette names and a blend amount. The defaults, fxId
 * -1, null names and blend 0, count as unchanged in hasChanged.
 */
package com.ei.engine.image;

public class FxParam extends Param {
	/**
	 * Fixed because Param is Serializable.
	 */
	private static final long serialVersionUID = -5154663396132009758L;
	public int fxId = -1;
	
	public String fxFrameName;
	public String fxVignetteName;
	// 表示效果混合程度
	public int blend;
	
	public FxParam() {
		
	}
	
	public FxParam(int fxId, String fxFrameName, String fxVignetteName) {
		this.fxId = fxId;
		this.fxFrameName = fxFrameName;
		this.fxVignetteName = fxVignetteName;
	}
	
	@Override
	public FxParam clone() {
		FxParam param = new FxParam();
		copyTo(param);
		return param;
	}
	
	public void copyTo(FxParam param) {
		param.fxId = fxId;
		param.fxFrameName = fxFrameName;
		param.fxVignetteName = fxVignetteName;
		param.blend = blend;
	}
	
	public boolean hasChanged() {
		return fxId != -1 || fxFrameName != null || fxVignetteName != null || blend != 0;
	}

	@Override
	public String toString() {
		return new StringBuilder("[fxId=").append(fxId)
				.append(",fxFrameName=").append(fxFrameName)
				.append(",fxVignetteName=").append(fxVignetteName)
				.append(",blend=").append(blend)
				.append("]").toString();
	}
	
	/**
	 * Overloads rather than overrides Object.equals; returns false whenever this object's frame or
	 * vignette name is null, even if the other's is null too.
	 */
	public boolean equals(FxParam param) {
		return fxId == param.fxId && fxFrameName != null
				&& fxFrameName.equals(param.fxFrameName)
				&& fxVignetteName != null
				&& fxVignetteName.equals(param.fxVignetteName)
				&& blend == param.blend;
	}
}
