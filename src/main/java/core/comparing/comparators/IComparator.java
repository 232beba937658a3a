/*
 * Scores two string values as a float; onNull supplies the score for missing input.
 */
package core.comparing.comparators;

public interface IComparator {
    public float compare(final String a, final String b);
    public float onNull();
}
