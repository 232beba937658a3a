/*
 * Checks the value cleaners: every ECleaner turns null and empty input into null, and each one's
 * rewriting is checked on a sample.
 */
package core.preprocessing.cleaning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class CleanersTest {

    @ParameterizedTest
    @EnumSource(ECleaner.class)
    void everyCleanerGivesNullForMissingValues(ECleaner c) {
        assertNull(c.clean(null));
        assertNull(c.clean(""));
    }

    @Test
    void cleaners() {
        // BASE upper-cases, trims and collapses runs of spaces and tabs into one space.
        assertEquals("MARIO DE ROSSI", ECleaner.BASE.clean("  mario \t de   rossi "));
        assertEquals("420", ECleaner.LEADING_ZERO.clean("00420"));
        assertEquals("3331234567", ECleaner.PHONE.clean("+0333 123-4567"));
        assertEquals("IT", ECleaner.COUNTRY_CODE.clean("ITALIA"));
        // An unknown country name passes through unchanged.
        assertEquals("ATLANTIDE", ECleaner.COUNTRY_CODE.clean("ATLANTIDE"));
        assertEquals("VIA ROMA", new TokenCleaner(",", ".").clean("VIA, ROMA."));
        assertEquals("X", new MapCleaner(Collections.singletonMap("y", "X")).clean("Y"));
    }
}
