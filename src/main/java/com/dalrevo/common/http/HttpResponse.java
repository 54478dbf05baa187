/*
 * Holds one HTTP response: a required status line, its headers and an optional body, with header
 * lookup by name delegated to HttpMessageHeaders.getFieldValue.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class HttpResponse
{
	private final HttpStatusLine statusLine;
	private final List<HttpMessageHeader> messageHeaders;
	private final HttpMessageBody messageBody;

	public HttpResponse(HttpStatusLine statusLine, List<HttpMessageHeader> messageHeaders, HttpMessageBody messageBody)
	{
		Preconditions.checkNotNull(statusLine);

		this.statusLine = statusLine;

		// Headers go into a new list, so later changes to the caller's list don't reach this
		// response; a null list gives an empty one.
		this.messageHeaders = new ArrayList<HttpMessageHeader>();
		if (messageHeaders != null)
			for (HttpMessageHeader messageHeader : messageHeaders)
				this.messageHeaders.add(messageHeader);

		this.messageBody = messageBody;
	}

	public HttpResponse(HttpStatusLine statusLine, List<HttpMessageHeader> messageHeaders)
	{
		this(statusLine, messageHeaders, null);
	}

	public HttpResponse(HttpStatusLine statusLine)
	{
		this(statusLine, null, null);
	}

	public HttpStatusLine getStatusLine()
	{
		return this.statusLine;
	}

	public List<HttpMessageHeader> getHeaders()
	{
		// Returns the internal list itself, so edits made through it change this response.
		return this.messageHeaders;
	}

	public String getHeader(String fieldName)
	{
		return HttpMessageHeaders.getFieldValue(this.messageHeaders, fieldName);
	}

	public HttpMessageBody getMessageBody()
	{
		return this.messageBody;
	}
}
