/*
 * Tests HttpEncoder and HttpDecoder by round trips, plus UriBuilder. They check the exact encoded
 * text and recover fields through case-insensitive header lookups. They also expect malformed
 * inputs to decode to null rather than throw.
 */
package com.dalrevo.common.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.net.HostAndPort;
import com.dalrevo.common.ssdp.SsdpMessages;

class HttpCodecTest
{
	@Test
	void encodesAndDecodesMSearchRequest()
	{
		HttpRequest request = SsdpMessages.createMSearch(new HostAndPort("239.255.255.250", 1900), "urn:test:service:1");
		byte[] bytes = new HttpEncoder().encodeRequest(request);

		// The expected text has CRLF line ends and ends in a blank line with no body.
		assertEquals("M-SEARCH * HTTP/1.1\r\nHost: 239.255.255.250:1900\r\nMan: ssdp:discover\r\nST: urn:test:service:1\r\n\r\n",
				new String(bytes, StandardCharsets.UTF_8));

		HttpRequest decoded = (HttpRequest)new HttpDecoder().decodeMessage(bytes, bytes.length);
		assertEquals("M-SEARCH", decoded.getRequestLine().getMethod().getName());
		assertEquals("*", decoded.getRequestLine().getRequestUri().toString());
		assertEquals("HTTP/1.1", decoded.getRequestLine().getHttpVersion().toString());
		// The lowercase "st" finds the "ST" header because lookups ignore case.
		assertEquals("urn:test:service:1", decoded.getHeader("st"));
		assertNull(decoded.getHeader("Location"));
	}

	@Test
	void encodesAndDecodesResponseWithBody()
	{
		byte[] body = "<root/>".getBytes(StandardCharsets.UTF_8);
		HttpResponse response = new HttpResponse(new HttpStatusLine(404, "Not Found"),
				List.of(new HttpMessageHeader("Content-Type", "text/xml")), new HttpMessageBody(body));
		byte[] bytes = new HttpEncoder().encodeResponse(response);

		// The decoder returns a response here because the first token starts with "HTTP/".
		HttpResponse decoded = (HttpResponse)new HttpDecoder().decodeMessage(bytes, bytes.length);
		assertEquals(404, decoded.getStatusLine().getStatusCode());
		assertEquals("Not Found", decoded.getStatusLine().getReasonPhrase());
		assertTrue(decoded.getStatusLine().isError());
		assertFalse(new HttpStatusLine(302, "Found").isError());
		assertEquals("text/xml", decoded.getHeader("CONTENT-TYPE"));
		// The bytes after the blank line come back as the body.
		assertArrayEquals(body, decoded.getMessageBody().getData());
	}

	@Test
	void decodesOnlyHttpMessages()
	{
		HttpDecoder decoder = new HttpDecoder();
		byte[] padded = "NOTIFY * HTTP/1.1\r\nNT:  urn:x  \r\n\r\nignored".getBytes(StandardCharsets.UTF_8);

		// The length padded.length - 7 cuts off "ignored", whose 7 bytes follow the blank line.
		// The value "  urn:x  " is trimmed to "urn:x".
		assertEquals("urn:x", ((HttpRequest)decoder.decodeMessage(padded, padded.length - 7)).getHeader("nt"));
		// "hello world" splits into two parts; the first doesn't start with "HTTP/" and there is
		// no third part, so the result is null.
		assertNull(decoder.decodeMessage("hello world".getBytes(StandardCharsets.UTF_8), 11));
		// "abc" makes Integer.parseInt throw a NumberFormatException, which is an
		// IllegalArgumentException; the decoder catches it and returns null. The 19 is the full
		// length: 8 + 1 + 3 + 1 + 2 + 2 + 2.
		assertNull(decoder.decodeMessage("HTTP/1.1 abc OK\r\n\r\n".getBytes(StandardCharsets.UTF_8), 19));
		// "no colon" has no ':', so the header loop returns null; 28 is the whole string's length.
		assertNull(decoder.decodeMessage("GET / HTTP/1.1\r\nno colon\r\n\r\n".getBytes(StandardCharsets.UTF_8), 28));
	}

	@Test
	void headerWithBlankNameIsNotAMessage()
	{
		byte[] bytes = "GET / HTTP/1.1\r\n : v\r\n\r\n".getBytes(StandardCharsets.UTF_8);

		// The colon sits at index 1, so it passes the position check. The name then trims to "",
		// and HttpMessageHeader's non-empty check throws, which the decoder turns into null.
		assertNull(new HttpDecoder().decodeMessage(bytes, bytes.length));
	}

	@Test
	void buildsAndMergesUris() throws URISyntaxException
	{
		// LinkedHashMap keeps insertion order, so the query comes out as a=1&b=2 in that order.
		Map<String, String> query = new LinkedHashMap<>();
		query.put("a", "1");
		query.put("b", "2");
		URI built = new UriBuilder().setScheme("http").setAuthority("localhost:8080").setPath("/p").setQuery(query).setFragment("f").build();
		assertEquals("http://localhost:8080/p?a=1&b=2#f", built.toString());

		// Merging an already-escaped URI is expected to keep %20 and %26 as they are.
		assertEquals("http://h/a%20b?x=%26y", new UriBuilder().merge("http://h/a%20b?x=%26y").build().toString());
		// Key and value lists of different lengths are expected to be rejected.
		assertThrows(IllegalArgumentException.class, () -> new UriBuilder().setQuery(List.of("a", "b"), List.of("1")));
	}
}
