/*
 * Fixes the app's display language at compile time to English.
 */
package com.ei.hdrphoto.cache;

public final class AppConfig {

	public static final Language LANGUAGE = Language.EN;
}
