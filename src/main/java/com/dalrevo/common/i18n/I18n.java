/*
 * Translates message keys and their arguments into a locale, and fills @Translate fields across
 * object graphs. translate looks the key up through Resources and formats it with MessageFormat.
 * Before that, it turns each argument into locale text: a formatter is chosen from the @Translate
 * annotation on the argument's class or from the type registry, or the argument is handled as a
 * LocalizedMessage, LocalizedString or LocalizedException. translateFields walks objects,
 * collections and arrays by reflection and rewrites annotated fields. Formatters made from
 * annotations are cached per class in FORMATTERS and shared across calls.
 */
package com.dalrevo.common.i18n;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.common.util.Reflections;
import com.dalrevo.common.util.Strings;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class I18n
{
	private static final Logger log = LoggerFactory.getLogger(I18n.class);

	/**
	 * Formatters are registered by exact class; lookups don't consider superclasses or interfaces.
	 */
	private static final Map<Class<?>, LocalizedFormatter> TYPE_FORMATTERS;
	private static final Map<Class<?>, LocalizedFormatter> FORMATTERS;

	public static final Locale[] SUPPORTED_LOCALES;
	public static final Locale DEFAULT_LOCALE;

	static
	{
		TYPE_FORMATTERS = new ConcurrentHashMap<Class<?>, LocalizedFormatter>();
		FORMATTERS = new ConcurrentHashMap<Class<?>, LocalizedFormatter>();

		SUPPORTED_LOCALES = new Locale[] {
			Locale.US,
			Locale.FRANCE,
			new Locale("lv", "LV"),
			new Locale("es", "ES"),
			Locale.GERMANY,
			Locale.CHINA,
			new Locale("ru", "RU"),
			Locale.ITALY,
		};

		DEFAULT_LOCALE = Locale.ENGLISH;
	}

	private I18n()
	{
	}

	public static void registerTypeFormatter(Class<?> targetType, LocalizedFormatter formatter)
	{
		Preconditions.checkNotNull(targetType);
		Preconditions.checkNotNull(formatter);

		synchronized (TYPE_FORMATTERS)
		{
			TYPE_FORMATTERS.put(targetType, formatter);
		}
	}

	public static LocalizedFormatter getTypeFormatter(Class<?> targetType)
	{
		Preconditions.checkNotNull(targetType);

		LocalizedFormatter formatter;

		synchronized (TYPE_FORMATTERS)
		{
			formatter = TYPE_FORMATTERS.get(targetType);
		}

		return formatter;
	}

	public static String translate(String message, Locale locale)
	{
		return translate(message, null, locale);
	}

	public static String translate(String message, Object[] arguments, Locale locale)
	{
		Preconditions.checkNotNull(locale);

		// Null or empty messages come back unchanged, before any lookup.
		if (Strings.isNullOrEmpty(message))
			return message;

		// Resources returns the key itself when no string is found, so an unknown key becomes the
		// pattern.
		message = Resources.getString(message, locale);

		MessageFormat format = new MessageFormat(message, locale);

		// With no arguments the pattern still passes through MessageFormat, so quoting is
		// processed and placeholders such as {0} are written out as they stand.
		if (arguments == null || arguments.length <= 0)
			return format.format(null).toString();

		Object[] translatedArguments = translateArguments(arguments, locale);

		return format.format(translatedArguments, new StringBuffer(), null).toString();
	}

	public static String translate(LocalizedMessage message, Locale locale)
	{
		if (message == null)
			return null;

		return translate(message.getMessage(), message.getArguments(), locale);
	}

	public static Map<Locale, String> getAllTranslations(String message, Object[] arguments)
	{
		if (Strings.isNullOrEmpty(message))
			return null;

		Map<Locale, String> translations = new HashMap<Locale, String>();
		for (Locale locale : SUPPORTED_LOCALES)
		{
			String translation = translate(message, arguments, locale);

			// Results equal to the input text are left out, as when no bundle has the key and
			// nothing was formatted into it, so the map may be empty.
			if (translation != null && !translation.equals(message))
				translations.put(locale, translation);
		}

		return translations;
	}

	private static Object[] translateArguments(Object[] arguments, Locale locale)
	{
		Preconditions.checkNotNull(locale);

		if (arguments == null)
			return null;

		Object[] translatedArguments = new Object[arguments.length];

		for (int i = 0; i < arguments.length; ++i)
		{
			Object argument = arguments[i];
			// Each slot starts as the original argument, so values with no formatter and no
			// localized type reach MessageFormat unchanged.
			translatedArguments[i] = argument;

			if (argument == null)
				continue;

			Class<? extends Object> argType = argument.getClass();

			LocalizedFormatter formatter = getTranslateFormatter(argType);
			if (formatter != null)
			{
				translatedArguments[i] = formatter.format(argument, locale);

				continue;
			}

			if (argument instanceof LocalizedMessage)
			{
				LocalizedMessage localizedMessage = (LocalizedMessage)argument;

				// Nested messages are translated recursively in the same locale, so their own
				// localized arguments are handled too.
				translatedArguments[i] = translate(localizedMessage.getMessage(), localizedMessage.getArguments(), locale);
			}
			else if (argument instanceof LocalizedString)
			{
				LocalizedString localizedString = (LocalizedString)argument;

				translatedArguments[i] = translate(localizedString.getValue(), locale);
			}
			else if (argument instanceof LocalizedException)
			{
				LocalizedException localizedError = (LocalizedException)argument;

				translatedArguments[i] = translate(localizedError.getRawMessage(), localizedError.getRawArguments(), locale);
			}
		}

		return translatedArguments;
	}

	public static String getErrorMessage(Throwable e, Locale locale)
	{
		Preconditions.checkNotNull(e);
		Preconditions.checkNotNull(locale);

		StringBuilder result = new StringBuilder();

		Throwable error = e;
		// Walks the cause chain from e downward. Localized messages are joined: if the text so far
		// doesn't end in whitespace, ". " is added, or only " " after . ! ? ; or :. For example,
		// an IOException "disk" caused by a localized "Save failed" gives "disk. Save failed".
		do
		{
			if (error instanceof LocalizedException)
			{
				String localizedMessage = ((LocalizedException)error).getLocalizedMessage(locale);

				if (!Strings.isNullOrEmpty(localizedMessage))
				{
					if (result.length() != 0)
					{
						char c = result.charAt(result.length() - 1);
						if (!Character.isWhitespace(c))
							result.append(".!?;:".contains(Character.toString(c)) ? " " : ". ");
					}

					result.append(localizedMessage);
				}
			}
			else
			{
				// A plain exception's message is used only while nothing has been collected yet;
				// later plain causes are skipped.
				if (result.length() == 0)
				{
					String message = error.getMessage();

					if (!Strings.isNullOrEmpty(message))
						result.append(message);
				}
			}

			error = error.getCause();
		}
		while (error != null);

		return result.toString();
	}

	public static void translateFields(Object obj, Locale locale)
	{
		translateFieldsRecursively(obj, locale, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/**
	 * The visited set is compared by identity, and it stops cycles in object graphs that refer
	 * back to themselves.
	 */
	private static void translateFieldsRecursively(Object obj, Locale locale, Set<Object> visited)
	{
		if (obj == null)
			return;

		if (visited.contains(obj))
			return;

		visited.add(obj);

		// Collections are walked item by item; their own declared fields are not inspected.
		if (Reflections.isCollection(obj.getClass()))
		{
			Collection<?> items = (Collection<?>)obj;

			for (Object item : items)
				translateFieldsRecursively(item, locale, visited);

			return;
		}

		if (Reflections.isArray(obj.getClass()))
		{
			Class<?> componentType = obj.getClass().getComponentType();
			// Arrays whose element type is primitive or from java.* are skipped without looking at
			// the elements, e.g. String[] and even Object[] holding other classes.
			if (!canHaveTranslateTargets(componentType))
				return;

			int length = Array.getLength(obj);

			for (int i = 0; i < length; ++i)
				translateFieldsRecursively(Array.get(obj, i), locale, visited);

			return;
		}

		// Only fields declared by the object's own class are scanned, not inherited ones; each is
		// either translated in place or, if its type may hold targets, followed into its value.
		for (Field field : obj.getClass().getDeclaredFields())
		{
			Class<?> fieldType = field.getType();

			if (field.isAnnotationPresent(Translate.class))
			{
				translateField(field, obj, locale);
			}
			else
			{
				if (canHaveTranslateTargets(fieldType))
				{
					Object ref = Reflections.getFieldValue(field, obj);
					translateFieldsRecursively(ref, locale, visited);
				}
			}
		}
    }

	private static boolean canHaveTranslateTargets(Class<?> type)
	{
		Preconditions.checkNotNull(type);

		// Primitive and java.* types, such as String and Integer, stop the recursion; types that
		// Reflections treats as collections or arrays pass before the package check, so java.util
		// lists are still walked.
		if (type.isPrimitive())
			return false;

		if (Reflections.isCollection(type) || Reflections.isArray(type))
			return true;

		Package pkg = type.getPackage();
		if (pkg != null && pkg.getName().startsWith("java."))
			return false;

		return true;
	}

	private static void translateField(Field field, Object object, Locale locale)
	{
		if (field == null || object == null)
			return;

		Class<?> fieldType = field.getType();

		// Annotated collection or array fields are rejected with an exception rather than
		// translated.
		if (Reflections.isCollection(fieldType) || Reflections.isArray(fieldType))
			throw new RuntimeException("Cannot translate non-scalar fields.");

		Object fieldValue = Reflections.getFieldValue(field, object);
		Object translatedValue = fieldValue;

		// The annotation's formatter, by default a shared SimpleStringFormatter, comes first, so
		// the String branch runs only when that formatter can't be created and no type formatter
		// is registered.
		LocalizedFormatter formatter = getTranslateFormatter(field);
		if (formatter != null)
		{
			translatedValue = formatter.format(fieldValue, locale);
		}
		else
		{
			if (String.class.isAssignableFrom(fieldType)) // single string value
				translatedValue = translate((String)fieldValue, locale);
		}

		if (translatedValue != null)
		{
			// A result of the wrong type is logged and the original value is kept, so the field is
			// not set to an incompatible object.
			if (!fieldType.isAssignableFrom(translatedValue.getClass()))
			{
				log.error(String.format(
					"The localized translation of the localized formatter %s returns an object of type %s that is differs from the target type %s of the field %s.%s\n" +
					"ATTENTION! The localized translation will be omitted!", formatter.getClass().getName(), translatedValue.getClass().getName(), fieldType.getName(), field.getDeclaringClass().getSimpleName(), field.getName()));
				translatedValue = fieldValue;
			}
		}
		else
		{
			if (fieldValue != null)
			{
				log.warn(String.format(
					"ATTENTION! The localized formatter %s returns null as a result of the translation of the field %s.%s with type %s.", formatter.getClass().getName(), field.getDeclaringClass().getSimpleName(), field.getName(), fieldType.getName()));
			}
		}

        // A null translation is still written, which clears the field.
        Reflections.setFieldValue(field, object, translatedValue);
	}

	private static LocalizedFormatter getTranslateFormatter(Class<?> type)
	{
		if (type == null)
			return null;

		// user localized formatter (specified using the annotation)
		LocalizedFormatter formatter = getTranslateFormatter(type.getAnnotation(Translate.class));
		if (formatter != null)
			return formatter;

		// localized type formatter
		return getTypeFormatter(type); // localized formatter for this type (if registered)
	}

	private static LocalizedFormatter getTranslateFormatter(Field field)
	{
		if (field == null)
			return null;

		// user localized formatter (specified using the annotation)
		LocalizedFormatter formatter = getTranslateFormatter(field.getAnnotation(Translate.class));
		if (formatter != null)
			return formatter;

		// localized type formatter
		return getTypeFormatter(field.getType()); // localized formatter for this type (if registered)
	}

	private static LocalizedFormatter getTranslateFormatter(Translate translateAnnotation)
	{
		if (translateAnnotation == null)
			return null;

		Class<? extends LocalizedFormatter> formatterType = translateAnnotation.formatter();
		if (formatterType == null)
			return null;

		// Lookup and creation share one lock, so each formatter class gets one cached instance
		// even with concurrent callers; it needs an accessible no-argument constructor, and a
		// failed creation is logged, not cached, and retried on the next call.
		synchronized (FORMATTERS)
		{
			LocalizedFormatter formatter = FORMATTERS.get(formatterType);
			if (formatter == null)
			{
				try
				{
					formatter = formatterType.newInstance();
					FORMATTERS.put(formatterType, formatter);
				}
				catch (InstantiationException | IllegalAccessException error)
				{
					formatter = null;

					log.error(String.format(
						"Error: Failed to create the localized formatter %s:\n%s\n" +
						"ATTENTION! The localized translation will be omitted!", formatterType.getName(), error));
				}
			}

			return formatter;
		}
	}
}
