/*
 * Each constant wraps one Apache Commons Codec encoder and encodes a field value after removing
 * its accents. Null and empty values short-circuit before the encoder runs.
 */
package core.indexing.encoding;

import java.text.Normalizer;
import java.util.regex.Pattern;

import org.apache.commons.codec.StringEncoder;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.language.DoubleMetaphone;
import org.apache.commons.codec.language.Soundex;

/**
 * Codifiche fonetiche; un valore null o vuoto dà una chiave vuota. Le lettere accentate sono
 * codificate senza accento (NICOLÒ come NICOLO).
 */
public enum EEncoder implements IEncoder {

    SOUNDEX(new Soundex()),
    DOUBLE_METAPHONE(new DoubleMetaphone());

    /**
     * Matches Unicode combining marks, which NFD normalization splits off from accented letters.
     */
    private static final Pattern ACCENTI = Pattern.compile("\\p{M}");

    private final StringEncoder encoder;

    private EEncoder(StringEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public String encode(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            // The value is decomposed first, then the marks are stripped, then it is encoded, so
            // the encoder only ever sees the bare letters.
            return encoder.encode(ACCENTI.matcher(Normalizer.normalize(value, Normalizer.Form.NFD)).replaceAll(""));
        } catch (EncoderException ex) {
            // The checked codec exception becomes unchecked, and the offending value is kept in
            // the message.
            throw new IllegalArgumentException("Impossibile codificare il valore. <value = " + value + ">", ex);
        }
    }
}
