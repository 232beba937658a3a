/*
 * Checks the schema and field-mapper rules. A schema refuses duplicate or null columns, and a
 * column refuses a negative size or an empty name. A key can be set once after the constructor,
 * but a later one is refused. A mapper accepts only known fields and columns of its own schema,
 * and one field may map to several columns.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import model.components.IField;

import org.junit.jupiter.api.Test;

import utils.ETypes;

class ModelTest {

    @Test
    void schemaRejectsNullAndDuplicateColumnsAndASecondKey() {
        Schema s = new Schema(new Column("A"), new Column("K", ETypes.CHAR, 5, 0, true));
        assertEquals("K", s.key().name());
        assertThrows(IllegalArgumentException.class, () -> new Schema(new Column("A"), new Column("A", ETypes.CHAR, 1)));
        assertThrows(IllegalArgumentException.class, () -> new Schema(new Column("A"), null));
        assertThrows(RuntimeException.class, () -> s.get("B"));
        // Replacing the key given by the constructor succeeds; the next setKey is refused.
        s.setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        assertEquals("ROWID", s.key().name());
        assertThrows(IllegalArgumentException.class, () -> s.setKey(new Column("ROWID2")));
        assertThrows(IllegalArgumentException.class, () -> new Column("A", ETypes.CHAR, -1));
        assertThrows(IllegalArgumentException.class, () -> new Column(""));
    }

    @Test
    void fieldMapperRejectsUnknownFieldsAndColumns() {
        Schema s = new Schema(new Column("NOM"), new Column("COG"));
        FieldMapper fm = new FieldMapper(Arrays.<IField>asList(new Field("NOME")), s);
        // A second put adds to the field, so NOME maps to both columns in order.
        fm.put("NOME", s.get("NOM")).put("NOME", s.get("COG"));
        assertEquals(Arrays.asList(s.get("NOM"), s.get("COG")), fm.getFieldColumns("NOME"));
        assertThrows(RuntimeException.class, () -> fm.put("COGNOME", s.get("COG")));
        assertThrows(RuntimeException.class, () -> fm.put("NOME", new Column("X")));
    }
}
