package core.preprocessing.cleaning;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces a value with its mapped value; values not in the map are returned unchanged.
 */
public class MapCleaner implements ICleaner {

    private final Map<String, String> mapping;

    public MapCleaner(Map<String, String> mapping) {
        this.mapping = mapping;
    }

    /**
     * @param file nome del file in cui è contenuta la mappatura. Ogni riga deve
     * contenere due stringhe separate da spazi in cui la prima corrisponde alla
     * chiave di ricerca e la seconda al valore.
     */
    public MapCleaner(String file) {
        this.mapping = new HashMap<String, String>();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            String line;
            while ((line = br.readLine()) != null) {
                // Lines are split on single spaces; a line without a second token throws, and the
                // constructor rethrows it as a RuntimeException. Keys are stored lowercased and
                // trimmed.
                String[] tmp = line.split(" ");
                mapping.put(tmp[0].toLowerCase().trim(), tmp[1]);
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String clean(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        String tmp = mapping.get(str.toLowerCase());
        if (tmp == null) {
            return str;
        }
        return tmp;
    }
}
