/*
 * Holds the three parts of a request's start line: method, request URI and version. All three must
 * be non-null. The encoder writes them in this order, separated by single spaces.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

import java.net.URI;

public class HttpRequestLine
{
	private final HttpMethod method;
	private final URI requestUri;
	private final HttpVersion httpVersion;

	public HttpRequestLine(HttpMethod method, URI requestUri, HttpVersion httpVersion)
	{
		Preconditions.checkNotNull(method);
		Preconditions.checkNotNull(requestUri);
		Preconditions.checkNotNull(httpVersion);

		this.method = method;
		this.requestUri = requestUri;
		this.httpVersion = httpVersion;
	}

	public HttpMethod getMethod()
	{
		return this.method;
	}

	public URI getRequestUri()
	{
		return this.requestUri;
	}

	public HttpVersion getHttpVersion()
	{
		return this.httpVersion;
	}
}
