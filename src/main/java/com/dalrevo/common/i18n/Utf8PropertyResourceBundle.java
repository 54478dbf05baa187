/*
 * Lets ResourceBundle.getBundle read properties files as UTF-8. The nested Control limits the
 * search to properties resources and builds each bundle from the resource stream, whose entries
 * PropertyLoader puts into the map. A key missing from this bundle falls through to the parent
 * bundle by ResourceBundle's usual chain.
 */
package com.dalrevo.common.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A resource bundle read from a properties file in UTF-8 by PropertyLoader.
 */
public class Utf8PropertyResourceBundle extends ResourceBundle
{
	private final Map<Object, Object> properties;

	public Utf8PropertyResourceBundle(InputStream in)
	throws IOException
	{
		properties = new HashMap<Object, Object>();

		PropertyLoader.loadProperties(properties, in, StandardCharsets.UTF_8);
	}

	@Override
	protected Object handleGetObject(String key)
	{
		// ResourceBundle requires a NullPointerException for a null key.
		if (key == null)
			throw new NullPointerException();

		return properties.get(key);
	}

	@Override
	public Enumeration<String> getKeys()
	{
		Set<String> keys = new HashSet<String>();

		// The cast relies on PropertyLoader storing only String keys.
		for (Object key : properties.keySet())
			keys.add((String)key);

		// Merging through a set lists a key found both here and in a parent only once.
		if (parent != null)
			keys.addAll(Collections.list(parent.getKeys()));

		return Collections.enumeration(keys);
	}

	/**
	 * Finds the bundles as "name_locale.properties" resources and reads them as UTF-8.
	 */
	public static class Control extends ResourceBundle.Control
	{
		public Control()
		{
		}

		@Override
		public List<String> getFormats(String baseName)
		{
			// Only the properties format is offered, so newBundle is never asked for class-based
			// bundles.
			return FORMAT_PROPERTIES;
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
		throws IOException
		{
			// For example, base name "messages" with locale lv_LV gives
			// "messages_lv_LV.properties"; dots in the bundle name become slashes.
			String resourceName = toResourceName(toBundleName(baseName, locale), "properties");

			InputStream in = loader.getResourceAsStream(resourceName);
			// Returning null tells ResourceBundle there is no bundle at this level, so it tries
			// the next candidate locale.
			if (in == null)
				return null;

			try
			{
				return new Utf8PropertyResourceBundle(in);
			}
			finally
			{
				// The stream is closed even when reading fails; the finished bundle keeps its
				// entries in its own map.
				in.close();
			}
		}
	}
}
