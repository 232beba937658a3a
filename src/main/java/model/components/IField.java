/*
 * Describes one field by its name, the comparators, cleaners and aggregator attached to it, and
 * whether it is a key or ignored.
 */
package model.components;

import core.comparing.aggregators.IAggregator;
import core.comparing.comparators.IComparator;
import core.preprocessing.cleaning.ICleaner;

import java.util.List;

public interface IField {

    public String name();

    public List<IComparator> comparators();

    public List<ICleaner> cleaners();

    public IAggregator aggregator();

    public boolean isAKey();

    public boolean isToIgnore();
}
