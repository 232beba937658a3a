/*
 * Checks that the common schema keeps only fields mapped in every source. NOTE is mapped in L
 * alone, so it is dropped, while CAP, mapped in both, keeps its CHAR type.
 */
package core.preprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import config.ISource;
import config.Source;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.Column;
import model.Field;
import model.FieldMapper;
import model.Schema;
import model.components.IField;
import model.components.ISchema;

import org.junit.jupiter.api.Test;

import utils.ETypes;

class PreprocessingTest {

    @Test
    void aFieldMissingInASourceIsLeftOutAndItsTypesWithIt() {
        Schema l = new Schema(new Column("NOTE", ETypes.VARCHAR, 20), new Column("CAP", ETypes.CHAR, 5));
        Schema r = new Schema(new Column("CAP", ETypes.CHAR, 5));
        List<IField> fields = Arrays.<IField>asList(new Field("NOTE"), new Field("CAP"));
        FieldMapper lfm = new FieldMapper(fields, l).put("NOTE", l.get("NOTE")).put("CAP", l.get("CAP"));
        FieldMapper rfm = new FieldMapper(fields, r).put("CAP", r.get("CAP"));

        // Static; needs only the field list and the sources with their field mappers.
        ISchema common = APreprocesser.generateCommonSchema(fields,
                Arrays.<ISource>asList(new Source("L", l, lfm), new Source("R", r, rfm)));
        assertEquals(Collections.singleton("CAP"), common.columnNames());
        assertEquals(ETypes.CHAR, common.get("CAP").dataType());
    }
}
