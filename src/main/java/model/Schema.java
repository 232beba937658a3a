package model;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import model.components.IColumn;
import model.components.ISchema;

/**
 * Classe che implementa l'interfaccia per lo schema di una sorgente dati.
 * Semplificativamente viene visto come un insieme di colonne.
 * 
 */
public class Schema implements ISchema {

    /**
     * LinkedHashSet keeps columns in insertion order. Duplicates are found through the columns'
     * equals, which for Column means by name.
     */
    private final Set<IColumn> columns;
    private boolean keySetByUSer = false;
    private IColumn key;

    /**
     * Costruttore di default dello schema.
     */
    public Schema() {
        columns = new LinkedHashSet<>();
    }

    /**
     * Costruttore dello schema con dimensione iniziale.
     * 
     * @param initialSize La dimensione iniziale dello schema
     */
    public Schema(int initialSize) {
        // A negative initialSize makes LinkedHashSet throw IllegalArgumentException.
        columns = new LinkedHashSet<>(initialSize);
    }

    /**
     * Costruttore dello schema a partire da una collezione di colonne.
     * 
     * @param columns le colonne che compongono lo schema
     */
    public Schema(Collection<IColumn> columns) {
        this(columns.size());
        for (IColumn c : columns) {
            add(c);
        }
    }

    /**
     * Costruttore dello schema a partire da un elenco di colonne.
     * 
     * @param columns le colonne che compongono lo schema
     */
    public Schema(IColumn... columns) {
        this(columns.length);
        for (IColumn c : columns) {
            add(c);
        }
    }

    /**
     * Costruttore dello schema a partire da più collezioni di colonne.
     * 
     * @param columns le colonne che compongono lo schema
     */
    public Schema(Collection<IColumn>... columns) {
        this();
        for (Collection<IColumn> collection : columns) {
            for (IColumn c : collection) {
                add(c);
            }
        }
    }

    /**
     * Aggiunge una colonna allo schema.
     * 
     * @param column la colonna da aggiungere
     * @throws IllegalArgumentException lanciata se la colonna è null o già esiste nello schema
     */
    private void add(IColumn column) {
        // Null is checked first so the duplicate check below never sees it.
        if (column == null) {
            throw new IllegalArgumentException("La colonna da inserire nello schema non può essere null. <column = null>");
        }
        if (columns().contains(column)) {
            throw new IllegalArgumentException("Lo schema non può contenere due colonne con lo stesso nome. <column = " + column.name() + ">");
        }
        columns.add(column);

        // Each key-flagged column replaces the previous one, so among several flagged columns the
        // last one added becomes the key. Once setKey has run, flagged columns no longer change
        // it.
        if (column.isAKey() && !keySetByUSer) {
            key = column;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<IColumn> columns() {
        // Returns the internal set, so changes made by callers bypass the null and duplicate
        // checks in add.
        return columns;
    }

    /**
     * @inheritDoc
     */
    @Override
    public IColumn key() {
        return key;
    }

    /**
     * Imposta la colonna chiave dello schema.
     * 
     * @param keyColumn la colonna da utilizzare come chiave
     * @return lo schema
     * @throws IllegalArgumentException lanciata se nello schema è già stata impostata una colonna chiave
     */
    public Schema setKey(IColumn keyColumn) {
        // Only one explicit key is allowed per schema; a second call throws.
        if (keySetByUSer) {
            throw new IllegalArgumentException("Nello schema è tata già settata una colonna chiave!. <key = " + key().name() + ">");
        }
        // The key column is added to the schema, so it must not already be present, or add throws
        // for the duplicate name.
        add(keyColumn);
        // Needed even though add may already set it, because add skips the assignment when the
        // column is not flagged as a key.
        this.key = keyColumn;
        this.keySetByUSer = true;
        return this;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<String> columnNames() {
        Set<String> tmp = new LinkedHashSet<>(columns.size());
        for (IColumn c : columns()) {
            tmp.add(c.name());
        }
        return tmp;
    }

    /**
     * @inheritDoc
     */
    @Override
    public IColumn get(String colName) {
        // Linear scan by exact name. A missing name throws rather than returning null.
        for (IColumn c : columns()) {
            if (c.name().equals(colName)) {
                return c;
            }
        }
        throw new RuntimeException("La colonna richiesta non trovata è stata trovata nello schema. <colName = " + colName + ">");
    }

    /**
     * Ritorna la rappresentazione in formato testuale dello schema.
     * 
     * @return {@code String}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("[").append(getClass().getName()).append("]:{\r\n\t");
            for (IColumn c : columns()) {
                sb.append(c).append(",\r\n\t");
            }
            // Removes only the final tab, leaving the last ",\r\n" before the closing brace.
            sb.setLength(sb.length() - 1);
            sb.append("}");
        } catch (Exception e) {
        }
        return sb.toString();
    }


}
