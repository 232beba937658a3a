/*
 * Builds a blocking key for a record by applying each registered encoder to its field's value and
 * joining the results in the order the rules were added. Rules are stored in two parallel lists
 * kept aligned by index, and addRule accepts only names among the configured fields. Rules should
 * be added before encode is called, since a RecordEncoder with no rules yields an empty key.
 */
package core.indexing.blocking;

import config.IConfig;

import core.indexing.encoding.IEncoder;

import java.util.ArrayList;
import java.util.List;

import model.components.IField;
import model.components.IRecord;

/**
 * Questa classe rappresenta una funzione di encoding, di un particolare
 * algoritmo di blocking, da applicare ad un Record.
 */
public class RecordEncoder {

    /**
     * Its field list is the set of names that addRule accepts.
     */
    private final IConfig config;

    /**
     * Index i pairs with the encoder at index i in encoders, and both lists grow only together.
     */
    private final List<String> fields;

    private final List<IEncoder> encoders;

    public RecordEncoder(IConfig configuration) {
        this.config = configuration;
        this.fields = new ArrayList<>();
        this.encoders = new ArrayList<>();
    }

    /**
     * The name must match a configured field exactly, including case; repeating a field is allowed
     * and makes it contribute twice.
     */
    public void addRule(String fieldName, IEncoder encoder) {
        if (encoder == null) {
            throw new IllegalArgumentException("La funzione di codifica non pu\u00f2 essere null. <encoder = null>");
        }
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Il nome del field non pu\u00f2 essere vuoto o null. <fieldName = " + fieldName + ">");
        }
        boolean contein = false;
        for (IField f : config.fields()) {
            if (f.name().equals(fieldName)) {
                contein = true;
                break;
            }
        }
        if (!contein) {
            throw new IllegalArgumentException("Il field inserito non \u00e8 contenuto nei field configurati. <fieldName = " + fieldName + ">");
        }

        // Both lists are appended only after every check passes, so a rejected rule leaves them
        // aligned.
        fields.add(fieldName);
        encoders.add(encoder);
    }

    /**
     * For rules (name, e1) then (city, e2), the key is e1 of the name value followed by e2 of the
     * city value.
     */
    public String encode(IRecord record) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String f = fields.get(i);
            IEncoder e = encoders.get(i);
            String val = record.get(f);
            sb.append(e.encode(val));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(this.getClass().getName()).append("]:{\n\t");
        // Each entry ends with ",\n\t", the three characters trimmed after the loop.
        for (int i = 0; i < encoders.size(); i++) {
            sb.append("[").append(fields.get(i)).append("]:");
            sb.append(encoders.get(i).toString()).append(",\n\t");
        }
        // cancello l'ultimo \n\t assieme alla virgola
        sb.setLength(sb.length() - 3);
        sb.append("\n}");
        return sb.toString();
    }
}
