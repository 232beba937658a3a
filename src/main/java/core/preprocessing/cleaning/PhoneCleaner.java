/*
 * Reduces a phone number to its digits without leading zeros. When exactly 7 or 10 digits remain,
 * it inserts SEPARATOR after the third digit, and for 10 digits after the sixth as well. Example:
 * "0 123 4567" becomes 1234567, which has seven digits and is split 123|4567. Other lengths are
 * returned as bare digits, and null or empty input gives null.
 */
package core.preprocessing.cleaning;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneCleaner implements ICleaner {

    private static final String SEPARATOR = "";

    @Override
    public String clean(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }

        str = str.replaceAll("[^0-9]", "");
        //elimina gli 0 iniziali
        str = str.replaceFirst("^0*(.*)", "$1");

        // Rimuove spazi
        str = str.trim().replaceAll("\\s+", "");

        //Lunghezza numeri con codice: mobile 10, tel fisso 7
        if (str.length() == 7 || str.length() == 10) {
            String separator = SEPARATOR == null ? "" : SEPARATOR;
            Pattern p = Pattern.compile("([0-9]*)");
            Matcher m = p.matcher(str);
            if (m.matches()) {

                if (str.length() == 7) {
                    str = str.substring(0, 3) + separator + str.substring(3);
                } else {
                    str = str.substring(0, 3) + separator + str.substring(3, 6) + separator + str.substring(6);
                }

            }
        }
        return str;
    }
}
