/*
 * Holds an HTTP status line, made of a version, a three-digit code and a reason phrase, and tells
 * whether the code is an error.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

public class HttpStatusLine
{
	private final HttpVersion httpVersion;
	private final int statusCode;
	private final String reasonPhrase;

	public HttpStatusLine(HttpVersion httpVersion, int statusCode, String reasonPhrase)
	{
		Preconditions.checkNotNull(httpVersion);
		// Accepts 100 through 999; the reason phrase may be null.
		Preconditions.checkArgument(statusCode >= 100 && statusCode <= 999);

		this.httpVersion = httpVersion;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public HttpStatusLine(int statusCode, String reasonPhrase)
	{
		this(new HttpVersion(1, 1), statusCode, reasonPhrase);
	}

	public boolean isError()
	{
		// Takes the hundreds digit, e.g. 404 / 100 = 4, so only 4xx and 5xx codes are errors.
		int codeGroup = (this.statusCode / 100);
		return (codeGroup == 4 || codeGroup == 5);
	}

	public HttpVersion getHttpVersion()
	{
		return this.httpVersion;
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public String getReasonPhrase()
	{
		return this.reasonPhrase;
	}
}
