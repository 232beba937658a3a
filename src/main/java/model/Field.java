package model;

import core.comparing.aggregators.IAggregator;
import core.comparing.comparators.IComparator;
import core.preprocessing.cleaning.ICleaner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.components.IField;

/**
 * Classe che implementa l'interfaccia per un campo di un dataset.
 * 
 */
public class Field implements IField {

    /**
     * The name is not validated and may be null or empty.
     */
    private final String name;
    private double weight = 1;
    private boolean isAKey;
    private boolean isToIgnore;
    private IAggregator aggregator;
    private List<IComparator> comparators = new ArrayList<>();
    /**
     * Comparators and cleaners keep insertion order across all add calls.
     */
    private List<ICleaner> cleaners = new ArrayList<>();

    /**
     * Costruttore di default per il campo.
     * 
     * @param name il nome del campo 
     */
    public Field(String name) {
        // Only the name is set here; weight defaults to 1, both flags to false and the aggregator
        // to null.
        this.name = name;
    }

    /**
     * Imposta il peso del campo.
     * 
     * @param weight il peso del campo
     * @return l'oggetto stesso
     */
    public Field setWeight(double weight) {
        // Setters return this so calls can be chained, e.g. new
        // Field("x").setWeight(2).setAsKey(true).
        this.weight = weight;
        return this;
    }

    /**
     * Imposta il campo come chiave.
     * 
     * @param isAKey se il campo deve essere utilizzato come chiave
     * @return l'oggetto stesso
     */
    public Field setAsKey(boolean isAKey) {
        this.isAKey = isAKey;
        return this;
    }

    /**
     * Imposta il campo come da ignorare.
     * 
     * @param isToIgnore se il campo deve essere ignorato
     * @return l'oggetto stesso
     */
    public Field setToIgnore(boolean isToIgnore) {
        this.isToIgnore = isToIgnore;
        return this;
    }

    /**
     * Aggiunge uno o più IComparator al campo.
     * 
     * @param comparator i comparatori da aggiungere
     * @return l'oggetto stesso
     */
    public Field addComparator(IComparator... comparator) {
        // A null varargs array makes Arrays.asList throw NullPointerException. Null elements
        // inside it are added as they are.
        this.comparators.addAll(Arrays.asList(comparator));
        return this;
    }

    /**
     * Aggiunge uno o più ICleaner al campo.
     * 
     * @param cleaner i pulitori da aggiungere
     * @return l'oggetto stesso
     */
    public Field addCleaner(ICleaner... cleaner) {
        this.cleaners.addAll(Arrays.asList(cleaner));
        return this;
    }

    /**
     * Imposta l'aggregatore del campo.
     * 
     * @param aggregator l'aggregatore 
     * @return l'oggetto stesso
     */
    public Field setAggregator(IAggregator aggregator) {
        this.aggregator = aggregator;
        return this;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String name() {
        return name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IComparator> comparators() {
        // Returns the internal list, so changes made by callers alter this field's comparators.
        return comparators;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<ICleaner> cleaners() {
        return cleaners;
    }

    /**
     * @inheritDoc
     */
    @Override
    public IAggregator aggregator() {
        return aggregator;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isAKey() {
        return isAKey;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isToIgnore() {
        return isToIgnore;
    }

    /**
     * Ritorna la rappresentazione in formato testuale del campo.
     * 
     * @see java.lang.Object#toString()
     * @return {@code String}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("[").append(getClass().getName()).append("]:{");
            for (java.lang.reflect.Field f : getClass().getDeclaredFields()) {
                sb.append(f.getName()).append(":'");
                // A field left null, such as an unset aggregator, is written as null.
                sb.append(f.get(this)).append("', ");
            }
            sb.setLength(sb.length() - 2);
            sb.append("}");
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
