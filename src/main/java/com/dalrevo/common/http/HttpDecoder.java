package com.dalrevo.common.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an HTTP message from bytes, such as one datagram: a request for a request line, a response
 * for a status line, and null for anything else.
 */
public class HttpDecoder
{
	private static final String VERSION_PREFIX = "HTTP/";

	/**
	 * Returns an HttpResponse, an HttpRequest or null. It also returns null for a null array or a
	 * length outside 1..data.length, and reads only the first length bytes.
	 */
	public Object decodeMessage(byte[] data, int length)
	{
		if (data == null || length <= 0 || length > data.length)
			return null;

		// The head ends at the first blank line; the bytes after it are the body.
		int headEnd = length;
		int bodyStart = length;
		// Either LF LF or CRLF CRLF ends the head, whichever comes first. With neither, all bytes
		// are head and there is no body.
		for (int i = 0; i + 1 < length; ++i)
		{
			if (data[i] == '\n' && data[i + 1] == '\n')
			{
				headEnd = i;
				bodyStart = i + 2;
				break;
			}

			if (i + 3 < length && data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n')
			{
				headEnd = i;
				bodyStart = i + 4;
				break;
			}
		}

		String[] lines = new String(data, 0, headEnd, StandardCharsets.UTF_8).split("\r?\n");

		try
		{
			List<HttpMessageHeader> headers = new ArrayList<HttpMessageHeader>();
			for (int i = 1; i < lines.length; ++i)
			{
				int colon = lines[i].indexOf(':');
				// A line with no colon, or a colon first, rejects the whole message. A name that
				// trims to empty also gives null, because HttpMessageHeader throws
				// IllegalArgumentException.
				if (colon <= 0)
					return null;

				headers.add(new HttpMessageHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()));
			}

			// The limit of 3 keeps spaces inside a reason phrase.
			String[] parts = lines[0].split(" ", 3);

			// A non-numeric status code throws NumberFormatException, which is caught below, so
			// the result is null.
			if (parts[0].startsWith(VERSION_PREFIX) && parts.length >= 2)
			{
				HttpStatusLine statusLine = new HttpStatusLine(parseVersion(parts[0]), Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
				// Only responses keep a body. Bytes after a request's head are dropped.
				HttpMessageBody body = bodyStart < length ? new HttpMessageBody(Arrays.copyOfRange(data, bodyStart, length)) : null;

				return new HttpResponse(statusLine, headers, body);
			}

			if (parts.length == 3 && parts[2].startsWith(VERSION_PREFIX))
				return new HttpRequest(new HttpRequestLine(new HttpMethod(parts[0]), new URI(parts[1]), parseVersion(parts[2])), headers);
		}
		catch (URISyntaxException | IllegalArgumentException e)
		{
			// not an HTTP message
		}

		return null;
	}

	/**
	 * "HTTP/1.1" gives 1 and 1. Any count other than two numbers, or a negative number, throws
	 * IllegalArgumentException.
	 */
	private static HttpVersion parseVersion(String text)
	{
		String[] numbers = text.substring(VERSION_PREFIX.length()).split("\\.");
		if (numbers.length != 2)
			throw new IllegalArgumentException(text);

		return new HttpVersion(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
	}
}
