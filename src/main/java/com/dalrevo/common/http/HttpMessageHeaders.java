package com.dalrevo.common.http;

import java.util.List;

public final class HttpMessageHeaders
{
	private HttpMessageHeaders()
	{
	}

	/**
	 * Returns the value of the first header with the given name, compared ignoring case, or null
	 * when there is no such header.
	 */
	public static String getFieldValue(List<HttpMessageHeader> headers, String fieldName)
	{
		// A null list or name counts as no match rather than an error. With duplicate names, only
		// the first counts.
		if (headers == null || fieldName == null)
			return null;

		for (HttpMessageHeader header : headers)
			if (header.getName().equalsIgnoreCase(fieldName))
				return header.getValue();

		return null;
	}
}
