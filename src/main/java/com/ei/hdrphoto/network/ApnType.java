package com.ei.hdrphoto.network;

/**
 * Prefixes of the carrier APN names that ApnUtil recognises. The WAP ones go through the
 * carrier's HTTP proxy.
 */
public final class ApnType {
	/**
	 * ApiClient compares these with equals, so the APN type it is given must match exactly, in
	 * lower case.
	 */
	public static final String CMNET = "cmnet";
	public static final String CMWAP = "cmwap";
	public static final String UNINET = "uninet";
	public static final String UNIWAP = "uniwap";
	public static final String UNI3GNET = "3gnet";
	public static final String UNI3GWAP = "3gwap";
	public static final String CTNET = "ctnet";
	public static final String CTWAP = "ctwap";
}
