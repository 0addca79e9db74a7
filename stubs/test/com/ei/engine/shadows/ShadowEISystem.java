/*
 * Stand-in for the native EISystem.nativeInit of libeiengine. EISystem is the Application, so its
 * shadow extends Robolectric's ShadowApplication.
 */
package com.ei.engine.shadows;

import com.ei.engine.EISystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(value = EISystem.class, isInAndroidSdk = false)
public class ShadowEISystem extends ShadowApplication {

	/**
	 * The library registered JniCallback here to read its effect and frame data from the assets.
	 * The stand-in filters of this package compute everything in Java and read no data files, so
	 * there is nothing to register.
	 */
	@Implementation
	protected void nativeInit() {
	}
}
