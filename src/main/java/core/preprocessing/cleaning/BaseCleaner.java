package core.preprocessing.cleaning;

public class BaseCleaner implements ICleaner {

    @Override
    public String clean(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }

        // Trims, turns each run of blanks into one blank and upper-cases, so " ma  rio " gives
        // "MA RIO".
        return str.trim().replaceAll("\\s+", " ").toUpperCase();
    }
}
