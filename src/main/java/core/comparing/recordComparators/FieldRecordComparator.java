/*
 * Builds a score vector for two records by walking the configured fields in order and running each
 * field's comparators on that field's two values. A field with an aggregator adds one entry, a
 * field without one adds one entry per comparator, and a field with no comparators adds none. For
 * example, a field with 3 comparators plus an aggregator and a field with 2 comparators and no
 * aggregator give a vector of length 3.
 */
package core.comparing.recordComparators;

import config.IConfig;

import core.comparing.comparators.IComparator;

import java.util.ArrayList;
import java.util.List;

import model.components.IField;
import model.components.IRecord;

import utils.math.IVector;
import utils.math.Vector;

public class FieldRecordComparator implements IRecordComparator {

    private final IConfig config;

    public FieldRecordComparator(final IConfig config) {
        this.config = config;
    }

    @Override
    public IVector compare(IRecord a, IRecord b) {
        List<Float> vec = new ArrayList<>();
        for (final IField f : config.fields()) {
            final String v1 = a.get(f.name());
            final String v2 = b.get(f.name());
            final List<IComparator> comparators = f.comparators();
            if (comparators.isEmpty()) {
                continue;
            }
            List<Float> tmp = new ArrayList<>(comparators.size());
            for (final IComparator c : comparators) {
                tmp.add(c.compare(v1, v2));
            }
            // Scores are collected first so the aggregator sees all of this field's comparator
            // results at once.
            if (f.aggregator() != null) {
                vec.add(f.aggregator().aggregate(tmp));
            } else {
                vec.addAll(tmp);
            }
        }
        return new Vector(vec.toArray(new Float[vec.size()]));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[").append(this.getClass().getName()).append("]:{");
        for (final IField f : config.fields()) {
            sb.append("\r\n\t").append(f.name()).append(":{");
            List<IComparator> cmp = f.comparators();
            if (cmp != null && !cmp.isEmpty()) {
                for (final IComparator x : cmp) {
                    sb.append("\r\n\t\t").append(x.toString()).append(", ");
                }
                // Cuts the comma and space after the last comparator.
                sb.setLength(sb.length() - 2);
                sb.append("\r\n\t\tAGGREGATOR: ");
                if (f.aggregator() != null) {
                    sb.append(f.aggregator().toString());
                } else {
                    sb.append("non impostato.");
                }
                sb.append("\r\n\t");
            }
            sb.append("},");
        }
        // Cuts the comma after the last field.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

}
