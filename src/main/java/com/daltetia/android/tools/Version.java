/*
 * Parses the string once in the constructor into one int per dot-separated part. Comparison,
 * equality and hashing all use those numbers, while getVersion and toString return the text as
 * passed in, untrimmed and possibly null.
 */
package com.daltetia.android.tools;

/**
 * A dotted version number such as a tag's firmware revision "1.0.3". Versions compare part by part
 * as numbers ("1.10" is above "1.9"), a missing part counts as 0 ("1.0" equals "1.0.0"), and each
 * part counts by its leading digits (a null or empty version is 0).
 */
public class Version {

    private final String version;
    private final int[] parts;

    public Version(String version) {
        this.version = version;
        // split takes a regex, so the dot is escaped; an empty part, as in "1..2", counts as 0.
        String[] texts = version == null || version.trim().isEmpty() ? new String[0] : version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = leadingNumber(texts[i]);
        }
    }

    private static int leadingNumber(String text) {
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        // E.g. "3b" gives 3 and "rc1" gives 0; a digit run beyond int range makes parseInt throw
        // NumberFormatException.
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
    }

    public String getVersion() {
        return version;
    }

    /** Negative, zero or positive as this version is below, equal to or above the other. */
    public int compareVersion(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                // E.g. "1.10" against "1.9": part 0 ties at 1, then part 1 is 10 against 9, so the
                // result is 1.
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && compareVersion((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        int end = parts.length;
        // Trailing zero parts are skipped so that "1.0" and "1" hash alike, as equals requires.
        while (end > 0 && parts[end - 1] == 0) {
            end--;
        }
        int hash = 1;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + parts[i];
        }
        return hash;
    }

    @Override
    public String toString() {
        return version;
    }
}
