/*
 * Removes every occurrence of each given token, in the order given. Null or empty input gives
 * null.
 */
package core.preprocessing.cleaning;

public class TokenCleaner implements ICleaner {

    private final String[] tokens;

    public TokenCleaner(String... tokens) {
        this.tokens = tokens;
    }

    @Override
    public String clean(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }

        // Tokens are removed one after another, so with tokens ab and c the input acb becomes ab.
        for (String t : tokens) {
            str = str.replace(t, "");
        }

        return str;
    }
}
