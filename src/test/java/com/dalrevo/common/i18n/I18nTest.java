/*
 * Tests translation against the lv_LV test bundles. It covers formatting with LocalizedString
 * arguments, falling back to the key itself, chaining of exception messages, comment handling in
 * PropertyLoader, and translating only the annotated fields of objects, including a
 * self-containing list.
 */
package com.dalrevo.common.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class I18nTest
{
	private static final Locale LATVIAN = new Locale("lv", "LV");

	static class Labels
	{
		@Translate
		String title = "test.world";
		String untouched = "test.world";
	}

	@Test
	void translatesUtf8BundleWithLocalizedArguments()
	{
		// The LocalizedString argument is itself translated ("test.world" to "pasaule") before
		// insertion, while the number 3 goes in as is.
		String text = I18n.translate("test.greeting", new Object[] { new LocalizedString("test.world"), 3 }, LATVIAN);

		assertEquals("Sveiki, pasaule! Jūs esat 3. vietā.", text);
		assertEquals("Pirmā rinda\nOtrā rinda", I18n.translate("test.multiline", LATVIAN));
	}

	@Test
	void missingKeyComesBackAsItself()
	{
		assertEquals("no.such.key", I18n.translate("no.such.key", LATVIAN));
		// Japanese has no bundle, so the key comes back untranslated.
		assertEquals("test.world", I18n.translate("test.world", Locale.JAPAN));

		// The expected map holds only LATVIAN, so no other locale is expected to yield a
		// translation of this key.
		Map<Locale, String> translations = I18n.getAllTranslations("test.world", null);
		assertEquals(Map.of(LATVIAN, "pasaule"), translations);
	}

	@Test
	void localizedExceptionTranslatesItsMessageAndCauses()
	{
		LocalizedException error = new LocalizedException("test.greeting", "Anna", 1);

		assertEquals("Sveiki, Anna! Jūs esat 1. vietā.", error.getLocalizedMessage(LATVIAN));

		Exception outer = new LocalizedException("test.world", error);
		// The outer message and its cause's message are joined with ". ".
		assertEquals("pasaule. Sveiki, Anna! Jūs esat 1. vietā.", I18n.getErrorMessage(outer, LATVIAN));
		// A plain exception's own message is used as it stands, followed by its localized cause.
		assertTrue(I18n.getErrorMessage(new RuntimeException("plain", error), LATVIAN).startsWith("plain. Sveiki"));
	}

	@Test
	void commentLinesAreNotStored() throws IOException
	{
		Map<Object, Object> properties = new HashMap<>();
		// Both "# text" and the bare "#" are comment lines; only demo.chain is stored, with its
		// non-ASCII letters read intact as UTF-8.
		byte[] text = "# text\n#\ndemo.chain=Ceļš ķēde\n".getBytes(StandardCharsets.UTF_8);

		PropertyLoader.loadProperties(properties, new ByteArrayInputStream(text), StandardCharsets.UTF_8);

		assertEquals(Map.of("demo.chain", "Ceļš ķēde"), properties);
	}

	@Test
	void translateFieldsChangesOnlyAnnotatedFields()
	{
		Labels labels = new Labels();

		I18n.translateFields(labels, LATVIAN);

		assertEquals("pasaule", labels.title);
		assertEquals("test.world", labels.untouched);

		List<Object> items = new ArrayList<>();
		// The list contains itself, so the walk must stop on the cycle and still reach the Labels
		// element after it.
		items.add(items);
		items.add(new Labels());
		I18n.translateFields(items, LATVIAN);
		assertEquals("pasaule", ((Labels) items.get(1)).title);
	}
}
