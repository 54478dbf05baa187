/*
 * Turns a request or a response into bytes. Each public method builds its start line and hands it,
 * the headers and an optional body to the shared encode step. Requests are always encoded without
 * a body.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes HTTP messages as bytes: the start line, the headers, a blank line (CRLF line ends) and
 * the body, if any.
 */
public class HttpEncoder
{
	private static final String CRLF = "\r\n";

	public byte[] encodeRequest(HttpRequest request)
	{
		Preconditions.checkNotNull(request);

		HttpRequestLine requestLine = request.getRequestLine();
		// toASCIIString percent-escapes any non-ASCII characters, so the start line stays ASCII.
		// The version's toString supplies the "HTTP/x.y" form.
		String startLine = requestLine.getMethod().getName() + " "
				+ requestLine.getRequestUri().toASCIIString() + " "
				+ requestLine.getHttpVersion();

		return encode(startLine, request.getHeaders(), null);
	}

	public byte[] encodeResponse(HttpResponse response)
	{
		Preconditions.checkNotNull(response);

		HttpStatusLine statusLine = response.getStatusLine();
		// A null reason phrase still leaves the separating space, e.g. "HTTP/1.1 404 ".
		String startLine = statusLine.getHttpVersion() + " " + statusLine.getStatusCode() + " "
				+ (statusLine.getReasonPhrase() == null ? "" : statusLine.getReasonPhrase());

		return encode(startLine, response.getHeaders(), response.getMessageBody());
	}

	private static byte[] encode(String startLine, List<HttpMessageHeader> headers, HttpMessageBody body)
	{
		StringBuilder head = new StringBuilder(startLine).append(CRLF);

		for (HttpMessageHeader header : headers)
		{
			head.append(header.getName()).append(": ");
			// A null value is written as "Name: " with nothing after the colon.
			if (header.getValue() != null)
				head.append(header.getValue());
			head.append(CRLF);
		}

		// The blank line that ends the head is written even when there are no headers.
		head.append(CRLF);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The head is encoded as UTF-8, and the body bytes are appended unchanged.
		out.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
		if (body != null)
			out.writeBytes(body.getData());

		return out.toByteArray();
	}
}
