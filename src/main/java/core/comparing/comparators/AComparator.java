/*
 * Gives comparators a shared fallback score of 0 for missing or unusable input.
 */
package core.comparing.comparators;

public abstract class AComparator implements IComparator{

    @Override
    public float onNull(){
        return 0.0f;
    }

}
