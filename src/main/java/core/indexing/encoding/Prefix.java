package core.indexing.encoding;

/**
 * I primi n caratteri del valore, tutto il valore se più corto: Prefix(4) su 19750412 dà 1975.
 */
public class Prefix implements IEncoder {

    private final int n;

    public Prefix(int n) {
        this.n = n;
    }

    @Override
    public String encode(String value) {
        if (value == null) {
            return "";
        }
        return value.substring(0, Math.min(n, value.length()));
    }

    @Override
    public String toString() {
        return "PREFIX(" + n + ")";
    }
}
