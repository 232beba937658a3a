/*
 * Holds one record's values by field name, in the order they were first put.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

import model.components.IRecord;

/**
 * Record con i valori nell'ordine di inserimento.
 */
public class Record implements IRecord {

    private final Map<String, String> values;

    public Record(int size) {
        // The size only sizes the map up front; more fields than that can still be added.
        values = new LinkedHashMap<>(size);
    }

    @Override
    public Record put(String name, String value) {
        // Putting an existing name replaces its value but keeps its original position.
        values.put(name, value);
        return this;
    }

    @Override
    public String get(String fieldName) {
        // Returns null for a name that was never put.
        return values.get(fieldName);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
