/*
 * Tests flag values overridden through FlagConfig.setOverrides, using a ConfigMap keyed by the
 * Phenotype content URI of the measurement package. Each flag type parses its override, and an
 * unparsable value logs an error under "PhenotypeFlag" and yields the flag's default. It also
 * covers how PhenotypeUris encodes and caches URIs, and how ConfigMap finds a name either by URI
 * and prefix or by source.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Log;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlagsTest {
    private static final String MEASUREMENT = "com.google.android.gms.measurement";

    /**
     * Wraps the values under the string form of the measurement URI, the key the flags in these
     * tests are looked up by.
     */
    private static void override(Map<String, String> values) {
        FlagConfig.setOverrides(new ConfigMap(Map.of(PhenotypeUris.getUri(MEASUREMENT).toString(), values)));
    }

    /**
     * Overrides are static, so they are cleared after each test to keep one test's values out of
     * the next.
     */
    @After
    public void clearOverrides() {
        FlagConfig.setOverrides(null);
    }

    @Test
    public void overridesAreParsedByEachFlagsType() {
        assertEquals("---", new TestFlags().stringFlag()); // no overrides: the default
        // The assertions show the boolean forms accepted here: "Yes" and "1" read as true, "OFF"
        // as false.
        override(Map.of("measurement.test.boolean_flag", "Yes", "measurement.test.double_flag", "2.5",
                "measurement.test.int_flag", "7", "measurement.test.long_flag", "-9",
                "measurement.test.string_flag", "abc",
                "measurement.collection.efficient_engagement_reporting_enabled", "1",
                "measurement.collection.redundant_engagement_removal_enabled", "OFF"));
        TestFlags flags = new TestFlags();
        assertTrue(flags.booleanFlag());
        assertEquals(2.5, flags.doubleFlag(), 0);
        assertEquals(7L, flags.intFlag());
        assertEquals(-9L, flags.longFlag());
        assertEquals("abc", flags.stringFlag());
        assertTrue(new MeasurementFlags().isEfficientEngagementReportingEnabled());
        assertFalse(new MeasurementFlags().isRedundantEngagementRemovalEnabled());
        // No entries under that tag means every override parsed.
        assertTrue(ShadowLog.getLogsForTag("PhenotypeFlag").isEmpty());
    }

    @Test
    public void aBadValueLogsAndFallsBackToTheDefault() {
        // "1.5" is not a valid long, so longFlag falls back to its default of -1.
        override(Map.of("measurement.test.boolean_flag", "maybe", "measurement.test.long_flag", "1.5"));
        TestFlags flags = new TestFlags();
        assertFalse(flags.booleanFlag());
        assertEquals(-1L, flags.longFlag());
        // booleanFlag is read first above, so its error is the first entry under the tag.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("PhenotypeFlag").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("Invalid boolean value for measurement.test.boolean_flag: maybe", item.msg);
    }

    @Test
    public void phenotypeUriIsEncodedAndCached() {
        Uri uri = PhenotypeUris.getUri("a b/c");
        // The space becomes %20 and the slash %2F, so the whole name stays a single path segment.
        assertEquals("content://com.google.android.gms.phenotype/a%20b%2Fc", uri.toString());
        // assertSame checks that the same Uri instance is returned for the same name.
        assertSame(uri, PhenotypeUris.getUri("a b/c"));
    }

    @Test
    public void configMapLooksUpByUriOrSourcePrefixAndName() {
        ConfigMap map = new ConfigMap(Map.of("content://x/y", Map.of("p.n", "1", "n", "2"), "src", Map.of("n", "3")));
        assertEquals("1", map.lookup(Uri.parse("content://x/y"), "src", "p.", "n"));
        // Without a URI, the source key "src" is used with the bare name.
        assertEquals("3", map.lookup(null, "src", null, "n"));
        // With neither a URI nor a known source, lookup returns null.
        assertNull(map.lookup(null, null, null, "n"));
        assertNull(map.lookup(null, "other", null, "n"));
    }
}
