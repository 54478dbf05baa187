/*
 * Reads key=value lines into a map, from a class-path resource, a file or a stream, using a small
 * per-character state machine. A backslash escapes only "=" and "#" in keys and "#" in values;
 * other escaped characters keep their backslash. A backslash at the end of a line continues the
 * value on the next line. The resource overload opens and closes its stream, while the stream
 * overload leaves closing to the caller.
 */
package com.dalrevo.common.i18n;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

public final class PropertyLoader
{
	private PropertyLoader()
	{
	}

	public static <T extends Map<Object, Object>> void loadProperties(T properties, String resourceName)
	throws IOException
	{
		loadProperties(properties, resourceName, Charset.defaultCharset());
	}

	public static <T extends Map<Object, Object>> void loadProperties(T properties, String resourceName, Charset cs)
	throws IOException
	{
		if (properties == null)
			throw new IllegalArgumentException("properties");

		if (resourceName == null)
			throw new IllegalArgumentException("resourceName");

		if (cs == null)
			throw new IllegalArgumentException("cs");

		InputStream in = null;

		try
		{
			in = getResourceStream(resourceName);

			loadProperties(properties, in, cs);
		}
		finally
		{
			if (in != null)
				in.close();
		}
	}

	public static <T extends Map<Object, Object>> void loadProperties(T properties, InputStream in)
	throws IOException
	{
		loadProperties(properties, in, Charset.defaultCharset());
	}

	public static <T extends Map<Object, Object>> void loadProperties(T properties, InputStream in, Charset cs)
	throws IOException
	{
		if (properties == null)
			throw new IllegalArgumentException("properties");

		if (in == null)
			throw new IllegalArgumentException("in");

		if (cs == null)
			throw new IllegalArgumentException("cs");

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, cs));

		String line;
		StringBuffer keyBuilder = null;
		StringBuffer valueBuilder = null;
		// States: 0 key, 1 after a backslash in the key, 2 value, 3 after a backslash in the
		// value, 4 comment; only state 3 carries over to the next line.
		int state = 0;

		while ((line = reader.readLine()) != null)
		{
			// Blank lines are skipped even during a continuation, so the value resumes on the next
			// non-empty line.
			if (line.isEmpty())
				continue;

			if (state != 3)
			{
				keyBuilder = new StringBuffer();
				valueBuilder = new StringBuffer();
				state = 0;
			}
			else
			{
				// Continuation keeps both builders and resumes in the value, dropping the trailing
				// backslash, so "a=x\" followed by "y" gives a = "xy".
				state = 2;
			}

			lineEnum:
			for (int i = 0; i < line.length(); ++i)
			{
				char c = line.charAt(i);

				switch (state)
				{
					// key parsing
					case 0:
					{
						switch(c)
						{
							case '#':
							{
								// A "#" in key position begins a comment, and the rest of the line
								// is ignored.
								state = 4;

								break;
							}

							case '=':
							{
								// Only the first unescaped "=" splits; later ones belong to the
								// value, e.g. "a=b=c" gives a = "b=c".
								state = 2;

								break;
							}

							case '\\':
							{
								state = 1;

								break;
							}

							default:
							{
								keyBuilder.append(c);

								break;
							}
						}

						break;
					}

					// key escaping
					case 1:
					{
						switch (c)
						{
							case '=':
							case '#':
							{
								keyBuilder.append(c);

								break;
							}

							default:
							{
								// Any other escaped character keeps its backslash, e.g. the key
								// "a\b" stays "a\b".
								keyBuilder.append('\\');
								keyBuilder.append(c);

								break;
							}
						}

						state = 0;

						break;
					}

					// value parsing
					case 2:
					{
						switch (c)
						{
							case '\\':
							{
								state = 3;

								break;
							}

							case '#':
							{
								// An unescaped "#" also ends the value, so "a=1 # note" stores a =
								// "1" after trimming.
								state = 4;

								break;
							}

							default:
							{
								valueBuilder.append(c);

								break;
							}
						}

						break;
					}

					// value escaping
					case 3:
					{
						switch (c)
						{
							case '#':
							{
								valueBuilder.append(c);

								break;
							}

							default:
							{
								valueBuilder.append('\\');
								valueBuilder.append(c);

								break;
							}
						}

						state = 2;

						break;
					}

					// comment parsing
					case 4:
					{
						break lineEnum;
					}

					default:
					{
						break;
					}
				}
			}

			if (state != 3)
			{
				// Keys and values are trimmed, so surrounding spaces are dropped; a line with no
				// "=" is stored with an empty value, and one with no key (a comment) is not stored.
				String key = keyBuilder.toString().trim();
				String value = valueBuilder.toString().trim();

				// A repeated key replaces the earlier value.
				if (!key.isEmpty())
					properties.put(key, value);
			}
		}
	}

	private static InputStream getResourceStream(String resourceName)
	throws IOException
	{
		InputStream in = null;

		// The context class loader is tried first; when it is null or lacks the resource, the name
		// is opened as a file path, which throws FileNotFoundException if absent.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader != null)
			in = classLoader.getResourceAsStream(resourceName);

		if (in == null)
			in = new FileInputStream(resourceName); // if the resource can't be found from the CLASSPATH, try to find it from the file system

		return in;
	}
}
