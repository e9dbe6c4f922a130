/*
 * Specifies how Version orders firmware strings through the compare helper: dotted parts compared
 * numerically from the left, missing parts counted as zero, and null, empty or suffixed text read
 * by its leading digits.
 */
package com.daltetia.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tag's firmware counts as out of date when the model's version compares above it. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    private static int compare(String a, String b) {
        return new Version(a).compareVersion(new Version(b));
    }

    @Test
    public void partsCompareAsNumbersLeftToRight() {
        assertTrue(compare("1.0.10", "1.0.9") > 0);
        // The comparison is numeric: 2 < 10 in the second part, although "1.2" sorts after "1.10"
        // as text.
        assertTrue(compare("1.2.0", "1.10.0") < 0);
        assertTrue(compare("2.0", "1.9.9") > 0);
        assertEquals(0, compare("1.0.3", "1.0.3"));
    }

    @Test
    public void missingPartsCountAsZero() {
        assertEquals(0, compare("1.0", "1.0.0"));
        assertTrue(compare("1.0.1", "1.0") > 0);
        assertTrue(new Version("1.0").equals(new Version("1.0.0")));
        // equals and hashCode follow the same zero-padding rule as compareVersion, so "1.0" and
        // "1.0.0" behave as one key in hashed collections.
        assertEquals(new Version("1.0").hashCode(), new Version("1.0.0").hashCode());
        assertFalse(new Version("1.0.1").equals(new Version("1.0")));
    }

    @Test
    public void oddTextCountsByLeadingDigits() {
        assertEquals(0, compare("1.0.3-beta", "1.0.3"));
        // null and the empty string both compare like 0.
        assertEquals(0, compare(null, "0"));
        assertEquals(0, compare("", "0.0"));
        assertTrue(compare("1.0.2", null) > 0);
        // getVersion returns the text exactly as given, not a normalised form.
        assertEquals("1.0.2", new Version("1.0.2").getVersion());
    }
}
