/*
 * Formats latitude and longitude, given in radians, as localized degree-minute-second text.
 * formatCoordinates picks a hemisphere pattern for each axis through getFormat, fills it with the
 * text built by toSexagesimal through formatTo, and joins the two parts with PART_DELIMITER.
 * getFormat reads each pattern from the localized resources, falls back to a built-in default, and
 * caches the resulting MessageFormat per locale and format code.
 */
package com.dalrevo.geospatial;

import com.dalrevo.common.i18n.Resources;
import com.dalrevo.common.util.Strings;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CoordinatesFormat {

    /**
     * Degree, prime and double-prime marks placed after each part of the toSexagesimal output.
     */
    public static final char SYMBOL_OF_DEGREES = '\u00B0';
    public static final char SYMBOL_OF_MINUTES = '\u2032';
    public static final char SYMBOL_OF_SECONDS = '\u2033';

    public static final String PART_DELIMITER = ", ";

    /**
     * Resource keys that getFormat passes to Resources.getString.
     */
    public static final String FORMATTING_NA = "formatting.na";
    public static final String FORMATTING_WGS_NORTH = "formatting.wgs.north";
    public static final String FORMATTING_WGS_SOUTH = "formatting.wgs.south";
    public static final String FORMATTING_WGS_EAST = "formatting.wgs.east";
    public static final String FORMATTING_WGS_WEST = "formatting.wgs.west";
    public static final String FORMATTING_ALT_AMSL = "formatting.alt.amsl";
    public static final String FORMATTING_ALT_AGL = "formatting.alt.agl";

    /**
     * Fallback patterns, used when the resource lookup returns the key itself; {0} receives the
     * sexagesimal text.
     */
    public static final String DEFAULT_FORM_NA = "N/A";
    public static final String DEFAULT_FORM_WGS_NORTH = "{0}N";
    public static final String DEFAULT_FORM_WGS_SOUTH = "{0}S";
    public static final String DEFAULT_FORM_WGS_EAST = "{0}E";
    public static final String DEFAULT_FORM_WGS_WEST = "{0}W";
    public static final String DEFAULT_FORM_ALT_AMSL = "AMSL {0}";
    public static final String DEFAULT_FORM_ALT_AGL = "AGL {0}";

    /**
     * Maps each locale to its own table of compiled formats, keyed by format code.
     */
    private static final ConcurrentMap<Locale, Map<String, MessageFormat>>
            CACHED_LOCALIZED_FORMATS = new ConcurrentHashMap<Locale, Map<String, MessageFormat>>();

    protected CoordinatesFormat() {
    }

    public static StringBuffer formatCoordinates(double latitude,
            double longitude, StringBuffer out, Locale locale) {
        if (out == null)
            out = new StringBuffer();
        if (locale == null)
            locale = Locale.getDefault();
        // A zero latitude, including -0.0 (whose signum is -0.0, and -0.0 >= 0 holds), counts as
        // north; the same applies to longitude and east.
        MessageFormat bearingFormat = (Math.signum(latitude) >= 0) ? getFormat(
                locale, FORMATTING_WGS_NORTH, DEFAULT_FORM_WGS_NORTH)
                : getFormat(locale, FORMATTING_WGS_SOUTH,
                        DEFAULT_FORM_WGS_SOUTH);
        formatTo(out, bearingFormat, toSexagesimal(latitude, locale));
        out.append(PART_DELIMITER);
        bearingFormat = (Math.signum(longitude) >= 0) ? getFormat(locale,
                FORMATTING_WGS_EAST, DEFAULT_FORM_WGS_EAST) : getFormat(locale,
                FORMATTING_WGS_WEST, DEFAULT_FORM_WGS_WEST);
        formatTo(out, bearingFormat, toSexagesimal(longitude, locale));
        return out;
    }

    public static String toSexagesimal(double angle, Locale locale) {
        // Input is in radians. Example: 0.5 rad is 28.6479 degrees, giving 28 degrees, 38 minutes
        // and 52.40 seconds.
        double degree = Math.abs(angle * 180 / Math.PI);
        // Works on the absolute angle, so the sign survives only in the hemisphere pattern chosen
        // by the caller.
        long wholeUnits = (long) degree;
        degree = (degree - wholeUnits) * 60;
        long minutes = (long) degree;
        // Seconds are rounded to hundredths before choosing a format; 59.999 rounds to 60.00,
        // which carries into the minutes (and they into the degrees).
        degree = Math.round(((degree - minutes) * 60) * 100) / 100.0;
        if (degree >= 60) {
            degree -= 60;
            // The minute count wraps from 59 to 0, and only then are the whole degrees raised by
            // one; for example 10°59′59.999″ becomes 11°00′00″.
            minutes = (minutes + 1) % 60;
            wholeUnits += minutes == 0 ? 1 : 0;
        }
        double seconds = degree;
        // Reuses degree to hold the hundredths of a second as a whole number from 0 to 99; for
        // 52.40 seconds this gives 40.
        degree = Math.round((degree - (long) seconds) * 100);
        // Hundredths of 2 or more print as seconds with two decimals ("52.40″"); 0 or 1 print
        // whole, truncated seconds, so 12.01 prints as "12″". %02d pads only to two digits, so
        // degrees of 100 and more print with three.
        if (degree > 1)
            return String.format(locale, "%02d%c%02d%c%05.2f%c", wholeUnits,
                    SYMBOL_OF_DEGREES, minutes, SYMBOL_OF_MINUTES, seconds,
                    SYMBOL_OF_SECONDS);
        else
            return String.format(locale, "%02d%c%02d%c%02d%c", wholeUnits,
                    SYMBOL_OF_DEGREES, minutes, SYMBOL_OF_MINUTES,
                    (long) seconds, SYMBOL_OF_SECONDS);
    }

    /**
     * Return localized or produce {@code MessageFormat} by string code
     */
    public static MessageFormat getFormat(Locale locale, String formatCode,
            String defaultFormat) {
        // A null or empty code is rejected before any cache access.
        if (Strings.isNullOrEmpty(formatCode))
            throw new IllegalArgumentException("formatCode");
        Map<String, MessageFormat> cachedFormats = CACHED_LOCALIZED_FORMATS
                .get(locale);
        // A missing or empty table for the locale is replaced by a new one, which is filled and
        // written back below.
        if ((cachedFormats == null) || cachedFormats.isEmpty())
            cachedFormats = new HashMap<String, MessageFormat>();
        MessageFormat result;
        if (cachedFormats.containsKey(formatCode))
            result = cachedFormats.get(formatCode);
        else {
            String format = Resources.getString(formatCode, locale);
            // A lookup result equal to the key, ignoring case, means no localized pattern exists,
            // so the default pattern is used instead.
            format = ((!Strings.isNullOrEmpty(formatCode)) && (!formatCode
                    .equalsIgnoreCase(format)))
                            ? format : defaultFormat;
            // An empty pattern leaves a null result, and that null is cached as well.
            result = (Strings.isNullOrEmpty(format)) ? null
                    : new MessageFormat(format, locale);
            cachedFormats.put(formatCode, result);
            CACHED_LOCALIZED_FORMATS.replace(locale, cachedFormats);
        }
        return result;
    }

    /**
     * Format message by pattern which was set and write it to
     * {@code StringBuffer}
     */
    public static void formatTo(StringBuffer out, MessageFormat format,
            Object... arguments) {
        // Appends the result to out; the arguments fill {0}, {1} and so on in order.
        format.format(arguments, out, null);
    }
}
