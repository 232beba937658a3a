package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.components.IColumn;
import model.components.IField;
import model.components.IFieldMapper;
import model.components.ISchema;

/**
 * Classe che implementa l'interfaccia per il mapping fra i campi e le colonne di un dataset.
 * 
 */
public class FieldMapper implements IFieldMapper {

    /**
     * Holds only fields with at least one mapped column. Each list accepts the same column twice
     * if it is put twice.
     */
    private final Map<String, List<IColumn>> directMap;
    private final ISchema schema;
    private final List<IField> fields;

    /**
     * Costruttore di default per il fieldmapper.
     * 
     * @param fields la lista dei campi
     * @param schema lo schema
     */
    public FieldMapper(List<IField> fields, ISchema schema) {
        this.schema = schema;
        this.fields = fields;
        this.directMap = new HashMap<>(fields.size());
    }

    /**
     * Mappa una colonna ad un campo.
     * 
     * @param fieldName il nome del campo
     * @param col la colonna
     * @return l'oggetto stesso
     * @throws RuntimeException lanciata se la field o la colonna non appartengono alla lista dei field o allo schema
     */
    public FieldMapper put(String fieldName, IColumn col) {
        
        // Linear search by name over the configured fields, so each put costs time in proportion
        // to the number of fields.
        boolean trovato = false;
        for(IField f:fields){
            if(f.name().equals(fieldName)){
                trovato = true;
                break;
            }
        }
        if (!trovato) {
            throw new RuntimeException("La field che si sta mappando non appartiene alla lista dei field configurati. <fieldName = " + fieldName + ">");
        }
        
        // Membership uses the column's equals, which for Column compares names only.
        if (!schema.columns().contains(col)) {
            throw new RuntimeException("La colonna che si sta mappando non appartiene allo schema. <col = " + col + ">");
        }
        List<IColumn> tmp = directMap.get(fieldName);

        if (tmp == null) {
            tmp = new ArrayList<>();
            directMap.put(fieldName, tmp);
        }

        tmp.add(col);
        return this;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IField> getFields() {
        return this.fields;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<String> getFieldNames() {
        // Returns a new list, so callers may modify it. Order follows the HashMap, not insertion
        // order, and fields with no mapped columns are absent.
        return new ArrayList<>(directMap.keySet());
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IColumn> getFieldColumns(String fieldName) {
        // When present, the stored list itself is returned. The fallback is the immutable empty
        // list, so adding to it throws UnsupportedOperationException.
        List<IColumn> tmp = directMap.get(fieldName);
        if (tmp == null) {
            return Collections.EMPTY_LIST;
        }
        return tmp;
    }

    /**
     * Ritorna la rappresentazione in formato testuale del mapping.
     * 
     * @see java.lang.Object#toString()
     * @return {@code String}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[").append(getClass().getName()).append("]:{\r\n");
        sb.append("\tField mappati:{");
        for (IField f : fields) {
            sb.append("\r\n\t\t").append(f.toString()).append("},");
        }
        // Removes the trailing comma after the last field.
        sb.setLength(sb.length() - 1);
        sb.append("}\r\n");

        sb.append("\tMappatura:{");
        for (Map.Entry<String, List<IColumn>> entry : directMap.entrySet()) {
            String f = entry.getKey();
            sb.append("\r\n\t\t").append(f).append(":{");
            List<IColumn> cols = entry.getValue();
            if (cols != null && !cols.isEmpty()) {
                for (IColumn c : cols) {
                    sb.append("'").append(c.name()).append("', ");
                }
                // Drops the trailing ", " only when at least one column was written.
                sb.setLength(sb.length() - 2);
            }
            sb.append("}");
        }
        sb.append("\r\n}");

        return sb.toString();
    }
}
