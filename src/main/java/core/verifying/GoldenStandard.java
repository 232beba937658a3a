/*
 * Stores the reference pairs of keys that truly match, mapping each left key to its set of right
 * keys.
 */
package core.verifying;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoldenStandard {

    private final Map<String, Set<String>> direct;

    private long totalMatches = 0;

    public GoldenStandard() {
        direct = new HashMap<String, Set<String>>();
    }

    /**
     * totalMatches grows on every call, so adding (a, b) twice counts 2 while the set holds b
     * once.
     */
    public GoldenStandard addMatch(String leftKey, String rightKey) {
        Set<String> list = direct.get(leftKey);
        if (list == null) {
            list = new HashSet<String>();
            direct.put(leftKey, list);
        }
        list.add(rightKey);
        totalMatches++;
        return this;
    }

    /**
     * Lookup is one-way: a pair added as (a, b) is not found as (b, a).
     */
    public boolean isAMatch(String leftKey, String rightKey) {
        Set<String> list = direct.get(leftKey);
        if (list != null) {
            return list.contains(rightKey);
        }
        return false;
    }

    public long getTotalMatches() {
        return totalMatches;
    }
}
