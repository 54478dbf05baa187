package com.dalrevo.common.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Extracts substrings from the specified source string
 * by splitting it relative to the separators
 * 
 */
public final class Splitter {
    /**
     * Stores the separators to split string.
     * <p>
     * This field is not null.
     */
    private final char[] separators;
    
    /**
     * The flags that the empty values must be skipped.
     * <p>
     * The default value is false.</p>
     */
    private boolean skipEmptyValues = false;
    
    /**
     * Initializes new instance of Splitter class to the only separator.
     * 
     * @param separator The separator.
     */
    private Splitter(final char separator) {
        this.separators = new char[]{separator};
    }
    
    /**
     * Initializes new instance of Splitter class to the specified array of separators.
     * 
     * @param separators The array of separators.
     */
    private Splitter(final char[] separators) {
        this.separators = separators;
    }
    
    /**
     * Initializes new instance of Splitter object as wrapper of the specified splitter.
     * 
     * @param splitter The source splitter to reuse its separators.
     */
    private Splitter(final Splitter splitter) {
        this.separators = splitter.separators;
    }
    
    /**
     * Returns splitter that uses the provided character as its separator.
     * <p>
     * Note: this method does not ignore empty strings between the separators.</p>
     * 
     * @param separator The separator.
     * @return Splitter that uses the separator.
     */
    public static Splitter on(final char separator) {
        return new Splitter(separator);
    }
    
    /**
     * Returns splitter that uses the provided characters as its separators.
     * <p>
     * Note: this method does not ignore empty strings between the separators.</p>
     * 
     * @param separators The array of separators.
     * @return Splitter that uses the separators.
     */
    public static Splitter on(final char[] separators) {
        return new Splitter(separators);
    }
    
    /**
     * Makes this splitter skip empty values.
     * 
     * @return This splitter, which no longer generates the empty values.
     */
    public Splitter skipEmptyValues() {
        this.skipEmptyValues = true;
        return this;
    }

    /**
     * Separates the parameters by separators and extracts the substrings into array.
     *
     * @param source The string to split.
     * @return Array of substrings.
     */
    public final String[] split(final String source) {
        return split(source, 0);
    }
    
    /**
     * Separates the head parameters by separators and extracts the substrings into array.
     * When the limit is reached, the rest of the source is dropped.
     *
     * @param source The string to split.
     * @param limit The maximum count of substrings.
     * @return Array of substrings.
     */
    public final String[] split(final String source, final int limit) {
        final List<String> substrings = new LinkedList<>();
        // A null source throws NullPointerException; an empty source yields one empty string
        // unless empty values are skipped.
        final int sourceLength = source.length();
        int begin = 0, extractedCount = 0;
        for (int end = 0; end < sourceLength; end++) {
            char chr = source.charAt(end);
            // Every separator is compared against each character, so cost grows with the source
            // length times the number of separators.
            for (char sep : separators) {
                if (chr == sep) {
                    // With empty values skipped, adjacent separators produce nothing, e.g. "a,,b"
                    // gives [a, b] instead of [a, , b].
                    if (!skipEmptyValues || begin < end) {
                        substrings.add(source.substring(begin, end));
                        
                        // A limit of 0 or less never equals the count after incrementing, so it
                        // means no limit; with limit 2, "a,b,c" returns [a, b] and drops "c".
                        if (++extractedCount == limit) {
                            return substrings.toArray(new String[substrings.size()]);
                        }
                    }
                    begin = end + 1;
                }
            }
        }

        // The text after the last separator is always added unless empty values are skipped, so
        // "a," gives [a, ""] by default.
        if (!skipEmptyValues || begin < sourceLength) {
            substrings.add(source.substring(begin));
        }
        return substrings.toArray(new String[substrings.size()]);
    }
}
