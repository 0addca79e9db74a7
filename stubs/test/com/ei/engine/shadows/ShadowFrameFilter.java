/*
 * Stand-in for the native FrameFilter.filter of libfx: draws the frame named in the FxParam as a
 * plain opaque border, of the thickness its spec "type,thickness,name" gives, into the
 * (transparent) 4-channel image; computed in Java on the Utils image handles.
 */
package com.ei.engine.shadows;

import com.ei.engine.image.FrameFilter;
import com.ei.engine.image.FxParam;
import com.ei.engine.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FrameFilter.class, isInAndroidSdk = false)
public class ShadowFrameFilter {

	/**
	 * dst = src with the border of params.fxFrameName; the inside keeps src's pixels (transparent
	 * for the overlay image the picture view draws over the photo).
	 */
	@Implementation
	protected static void filter(int src, int dst, FxParam params, boolean isSmall) {
		ImageBuffer image = ImageBuffer.read(src);
		if (image == null || Utils.getIplImageWidth(dst) == 0) {
			return;
		}
		image.drawFrame(params.fxFrameName);
		image.writeTo(dst);
	}
}
