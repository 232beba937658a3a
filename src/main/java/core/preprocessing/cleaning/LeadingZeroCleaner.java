/*
 * Strips leading zeros. Null or empty input gives null, "007" gives "7", and "000" keeps no
 * characters.
 */
package core.preprocessing.cleaning;

public class LeadingZeroCleaner implements ICleaner {

    @Override
    public String clean(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }

        str = str.replaceFirst("^0*(.*)", "$1");
        return str;
    }
}
