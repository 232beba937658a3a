/*
 * Checks the single-value encoders used as blocking keys, and RecordEncoder, which joins one
 * encoding per registered field into a single key. It also checks which rules addRule refuses.
 */
package core.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import config.Config;

import core.indexing.blocking.RecordEncoder;
import core.indexing.encoding.EEncoder;
import core.indexing.encoding.Prefix;

import java.util.Arrays;

import model.Field;
import model.Record;
import model.components.IField;

import org.junit.jupiter.api.Test;

class EncodingTest {

    @Test
    void encoders() {
        assertEquals("R200", EEncoder.SOUNDEX.encode("ROSSI"));
        assertEquals(EEncoder.SOUNDEX.encode("ROSSI"), EEncoder.SOUNDEX.encode("ROSI"));
        // An accented letter encodes like its plain letter: NICOLÒ and NICOLO both give N240.
        assertEquals("N240", EEncoder.SOUNDEX.encode("NICOLÒ"));
        assertEquals(EEncoder.SOUNDEX.encode("NICOLO"), EEncoder.SOUNDEX.encode("NICOLÒ"));
        assertEquals("RS", EEncoder.DOUBLE_METAPHONE.encode("ROSSI"));
        // Empty input gives an empty code, and so does null for DOUBLE_METAPHONE.
        assertEquals("", EEncoder.SOUNDEX.encode(""));
        assertEquals("", EEncoder.DOUBLE_METAPHONE.encode(null));
        assertEquals("1975", new Prefix(4).encode("19750412"));
        // Input shorter than the prefix length comes back whole.
        assertEquals("19", new Prefix(4).encode("19"));
    }

    @Test
    void recordEncoderJoinsItsRulesAndRejectsUnknownFields() {
        Config config = new Config();
        config.setFields(Arrays.<IField>asList(new Field("COGNOME"), new Field("DATA_NASCITA")));
        RecordEncoder re = new RecordEncoder(config);
        re.addRule("COGNOME", EEncoder.SOUNDEX);
        re.addRule("DATA_NASCITA", new Prefix(4));

        // R200 from ROSSI followed by 1975 from the birth date, in the order the rules were added.
        assertEquals("R2001975", re.encode(new Record(2).put("COGNOME", "ROSSI").put("DATA_NASCITA", "19750412")));
        // Refused: a field not in the config, an empty name and a null encoder.
        assertThrows(IllegalArgumentException.class, () -> re.addRule("NOME", EEncoder.SOUNDEX));
        assertThrows(IllegalArgumentException.class, () -> re.addRule("", EEncoder.SOUNDEX));
        assertThrows(IllegalArgumentException.class, () -> re.addRule("COGNOME", null));
    }
}
