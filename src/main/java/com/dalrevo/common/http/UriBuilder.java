/*
 * Builds URI text from scheme, authority, path, query and fragment fields, then parses it in
 * build; the fields are set by chained setters or loaded from an existing URI by merge. Each
 * setter overwrites one field and returns this builder. Query setters join name=value pairs with
 * "&" and do no percent-encoding, so callers pass text that is already valid in a URI.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Joiner;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UriBuilder
{
	private String scheme;
	private String authority;
	private String path;
	private String query;
	private String fragment;

	public UriBuilder()
	{
	}

	public UriBuilder setScheme(String scheme)
	{
		this.scheme = scheme;

		return this;
	}

	public UriBuilder setAuthority(String authority)
	{
		this.authority = authority;

		return this;
	}

	public UriBuilder setAuthority(String userInfo, String host, int port)
	{
		StringBuilder sb = new StringBuilder();

		// A null userInfo leaves out the user part and its "@"; a null host is written as the text
		// "null", and the ":" separator is always present.
		if (userInfo != null)
		{
			sb.append(userInfo);
			sb.append("@");
		}
		sb.append(host);
		sb.append(":");
		sb.append(Integer.toString(port));

		return setAuthority(sb.toString());
	}

	public UriBuilder setPath(String path)
	{
		this.path = path;

		return this;
	}

	public UriBuilder setQuery(String query)
	{
		this.query = query;

		return this;
	}

	public UriBuilder setQuery(Map<String, String> fields)
	{
		// A null map clears the query rather than leaving the previous one.
		if (fields == null)
		{
			this.query = null;

			return this;
		}

		List<String> parts = new ArrayList<String>();

		// Pairs follow the map's iteration order, e.g. a map {a=1, b=2} iterated in that order
		// gives "a=1&b=2".
		for (Map.Entry<String, String> field : fields.entrySet())
			parts.add(field.getKey() + "=" + field.getValue());

		this.query = Joiner.on("&").join(parts);

		return this;
	}

	public UriBuilder setQuery(List<String> fieldNames, List<String> fieldValues)
	{
		if (fieldNames == null)
		{
			this.query = null;

			return this;
		}

		// Fewer values than names is rejected before any pair is built; extra values beyond the
		// names are ignored.
		if (fieldValues == null || fieldValues.size() < fieldNames.size())
			throw new IllegalArgumentException("fieldValues");

		List<String> parts = new ArrayList<String>();

		Iterator<String> nameIterator = fieldNames.iterator();
		Iterator<String> valueIterator = fieldValues.iterator();
		while (nameIterator.hasNext())
			parts.add(nameIterator.next() + "=" + valueIterator.next());

		this.query = Joiner.on("&").join(parts);

		return this;
	}

	public UriBuilder setQuery(String[] fieldNames, String[] fieldValues)
	{
		if (fieldNames == null)
		{
			this.query = null;

			return this;
		}

		if (fieldValues == null || fieldValues.length < fieldNames.length)
			throw new IllegalArgumentException("fieldValues");

		List<String> parts = new ArrayList<String>();

		for (int i = 0; i < fieldNames.length; ++i)
			parts.add(fieldNames[i] + "=" + fieldValues[i]);

		this.query = Joiner.on("&").join(parts);

		return this;
	}

	public UriBuilder setFragment(String fragment)
	{
		this.fragment = fragment;

		return this;
	}

	public URI build()
	throws URISyntaxException
	{
		StringBuilder uri = new StringBuilder();

		// Fields are appended as set: a null scheme, authority or path is written as the text
		// "null", while a null query or fragment drops its "?" or "#".
		uri.append(this.scheme).append("://")
			.append(this.authority)
			.append(this.path)
			.append(this.query == null ? "" : "?" + this.query)
			.append(this.fragment == null ? "" : "#" + this.fragment);

		return new URI(uri.toString());
	}

	public UriBuilder merge(String uriString)
	throws URISyntaxException
	{
		// The raw getters keep percent-escapes as written, so build reproduces the same encoded
		// text; every field is replaced, with null where the URI lacks that part.
		URI uri = new URI(uriString);

		this.scheme = uri.getScheme();
		this.authority = uri.getRawAuthority();
		this.path = uri.getRawPath();
		this.query = uri.getRawQuery();
		this.fragment = uri.getRawFragment();

		return this;
	}
}
