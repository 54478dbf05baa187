/*
 * Builds and parses the HTTP-over-UDP messages SSDP uses: M-SEARCH requests, their 200 OK replies
 * and NOTIFY requests. It also maps between an SsdpService and the headers of either style. The
 * two styles differ only in the header carrying the service type, ST for searches and NT for
 * notifications. The to* methods write that header and the matching from* methods read it back,
 * which is how ServiceDiscovery turns received headers into services.
 */
package com.dalrevo.common.ssdp;

import com.dalrevo.common.http.HttpMessageHeader;
import com.dalrevo.common.http.HttpMessageHeaders;
import com.dalrevo.common.http.HttpMethod;
import com.dalrevo.common.http.HttpRequest;
import com.dalrevo.common.http.HttpRequestLine;
import com.dalrevo.common.http.HttpResponse;
import com.dalrevo.common.http.HttpStatusLine;
import com.dalrevo.common.http.HttpVersion;
import com.dalrevo.common.net.HostAndPort;
import com.dalrevo.common.util.Preconditions;
import com.dalrevo.common.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public final class SsdpMessages {

	private SsdpMessages() {
	}

	/**
	 * Produces the request line "M-SEARCH * HTTP/1.1" with Host, Man and ST headers; the Host
	 * value is whatever HostAndPort.toString yields for the given address.
	 */
	public static HttpRequest createMSearch(HostAndPort multicastAddress, String serviceType) {
		
		Preconditions.checkNotNull(multicastAddress);
		Preconditions.checkNotEmpty(serviceType);
		
		URI requestUri = null;
		try {
			// The URI "*" is a constant that does not depend on input; wrapping the checked
			// exception keeps the method free of a throws clause.
			requestUri = new URI("*");
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		
		HttpRequestLine requestLine = new HttpRequestLine(
				new HttpMethod("M-SEARCH"),
				requestUri,
				new HttpVersion(1, 1)
				);
		
		List<HttpMessageHeader> headers = new ArrayList<>();
		headers.add(new HttpMessageHeader(
				"Host", multicastAddress.toString()));
		headers.add(new HttpMessageHeader(
				"Man", "ssdp:discover"));
		headers.add(new HttpMessageHeader(
				"ST", serviceType));
		
		return new HttpRequest(requestLine, headers);
	}
	
	/**
	 * Answers a search with status 200 and the service's ST, USN and optional Location and ID
	 * headers, the form fromMSearchHeaders reads.
	 */
	public static HttpResponse createMSearchResponse(SsdpService service) {
		
		Preconditions.checkNotNull(service);
		
		HttpStatusLine statusLine = new HttpStatusLine(
				new HttpVersion(1, 1), 
				200, 
				"OK");
		
		List<HttpMessageHeader> headers = new ArrayList<>();
		headers.addAll(toMSearchHeaders(service));
		
		return new HttpResponse(statusLine, headers);
	}
	
	/**
	 * Headers come out in a fixed order: Host, NTS, then NT, USN and the optional Location and ID
	 * from toNotifyHeaders.
	 */
	public static HttpRequest createNotify(HostAndPort multicastAddress, String notifyType, SsdpService service) {
		
		Preconditions.checkNotNull(multicastAddress);
		Preconditions.checkNotEmpty(notifyType);
		Preconditions.checkNotNull(service);
		
		URI requestUri = null;
		try {
			requestUri = new URI("*");
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		
		HttpRequestLine requestLine = new HttpRequestLine(
				new HttpMethod("NOTIFY"),
				requestUri,
				new HttpVersion(1, 1)
				);
		
		List<HttpMessageHeader> headers = new ArrayList<>();
		headers.add(new HttpMessageHeader(
				"Host", multicastAddress.toString()));
		headers.add(new HttpMessageHeader(
				"NTS", notifyType));
		headers.addAll(toNotifyHeaders(service));
		
		return new HttpRequest(requestLine, headers);
	}
	
	/**
	 * The three NTS values used by these wrappers are the ones ServiceDiscovery.handleNotify
	 * dispatches on.
	 */
	public static HttpRequest createNotifyAlive(HostAndPort multicastAddress, SsdpService service) {
		return createNotify(multicastAddress, "ssdp:alive", service);
	}
	
	public static HttpRequest createNotifyUpdate(HostAndPort multicastAddress, SsdpService service) {
		return createNotify(multicastAddress, "ssdp:update", service);
	}
	
	public static HttpRequest createNotifyByebye(HostAndPort multicastAddress, SsdpService service) {
		return createNotify(multicastAddress, "ssdp:byebye", service);
	}
	
	public static List<HttpMessageHeader> toMSearchHeaders(SsdpService service) {
		
		Preconditions.checkNotNull(service);
		
		List<HttpMessageHeader> headers = new ArrayList<>();
		// ST and USN are always written, whatever the service holds; Location and ID are left out
		// when null or empty.
		headers.add(new HttpMessageHeader("ST", service.type()));
		headers.add(new HttpMessageHeader("USN", service.name()));
		if (!Strings.isNullOrEmpty(service.location())) {
			headers.add(new HttpMessageHeader("Location", service.location()));
		}
		if (!Strings.isNullOrEmpty(service.identity())) {
			headers.add(new HttpMessageHeader("ID", service.identity()));
		}
		
		return headers;
	}
	
	public static List<HttpMessageHeader> toNotifyHeaders(SsdpService service) {
		
		Preconditions.checkNotNull(service);
		
		List<HttpMessageHeader> headers = new ArrayList<>();
		// Same as toMSearchHeaders except that the type goes into NT.
		headers.add(new HttpMessageHeader("NT", service.type()));
		headers.add(new HttpMessageHeader("USN", service.name()));
		if (!Strings.isNullOrEmpty(service.location())) {
			headers.add(new HttpMessageHeader("Location", service.location()));
		}
		if (!Strings.isNullOrEmpty(service.identity())) {
			headers.add(new HttpMessageHeader("ID", service.identity()));
		}
		
		return headers;
	}
	
	/**
	 * Each field is looked up by header name through HttpMessageHeaders.getFieldValue; a missing
	 * header yields whatever that lookup returns for an absent field.
	 */
	public static SsdpService fromMSearchHeaders(List<HttpMessageHeader> headers) {
		
		Preconditions.checkNotNull(headers);
		
		String type = HttpMessageHeaders.getFieldValue(headers, "ST");
		String name = HttpMessageHeaders.getFieldValue(headers, "USN");
		String location = HttpMessageHeaders.getFieldValue(headers, "Location");
		String identity = HttpMessageHeaders.getFieldValue(headers, "ID");
		
		return new SsdpService(type, name, location, identity);
	}
	
	public static SsdpService fromNotifyHeaders(List<HttpMessageHeader> headers) {
		
		Preconditions.checkNotNull(headers);
		
		// Reads the type from NT rather than ST; ServiceDiscovery applies this to NOTIFY requests
		// and fromMSearchHeaders to search replies.
		String type = HttpMessageHeaders.getFieldValue(headers, "NT");
		String name = HttpMessageHeaders.getFieldValue(headers, "USN");
		String location = HttpMessageHeaders.getFieldValue(headers, "Location");
		String identity = HttpMessageHeaders.getFieldValue(headers, "ID");
		
		return new SsdpService(type, name, location, identity);
	}
}
