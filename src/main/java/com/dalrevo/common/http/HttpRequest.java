/*
 * Holds a request's start line and its headers; a request has no body. The constructor copies the
 * header list, so later changes to the caller's list don't show here. getHeaders, however, returns
 * the internal list itself.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest
{
	private final HttpRequestLine requestLine;
	private final List<HttpMessageHeader> messageHeaders;

	public HttpRequest(HttpRequestLine requestLine, List<HttpMessageHeader> messageHeaders)
	{
		Preconditions.checkNotNull(requestLine);

		this.requestLine = requestLine;

		// Headers are copied into a new list; a null list becomes an empty one.
		this.messageHeaders = new ArrayList<HttpMessageHeader>();
		if (messageHeaders != null)
			this.messageHeaders.addAll(messageHeaders);
	}

	public HttpRequestLine getRequestLine()
	{
		return this.requestLine;
	}

	public List<HttpMessageHeader> getHeaders()
	{
		return this.messageHeaders;
	}

	/**
	 * The name is matched ignoring case, and the first matching header wins; a missing header
	 * gives null.
	 */
	public String getHeader(String fieldName)
	{
		return HttpMessageHeaders.getFieldValue(this.messageHeaders, fieldName);
	}
}
