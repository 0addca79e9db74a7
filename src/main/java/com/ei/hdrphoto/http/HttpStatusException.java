/*
 * A ClientProtocolException that keeps the HTTP status code behind a failure and includes it in
 * its message.
 */
package com.ei.hdrphoto.http;

import org.apache.http.client.ClientProtocolException;

/**
 * @ClassName: HttpStatusException
 * @Description: 异常状态码异常
 */
public final class HttpStatusException extends ClientProtocolException {
	
	private int statusCode;

	public HttpStatusException(int statusCode) {
		super("Wrong HTTP requested that the error status is " + statusCode);
		this.statusCode = statusCode;
	}
}
