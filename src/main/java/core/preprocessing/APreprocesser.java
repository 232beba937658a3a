/*
 * Builds one merged schema from the columns that each source maps to each field. It also holds a
 * source-cleaning switch that subclasses read. generateCommonSchema is static and keeps no state
 * between calls. The cleaning flag starts true and changes only through setCleanSources.
 */
package core.preprocessing;

import config.ISource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.Column;
import model.Schema;
import model.components.IColumn;
import model.components.IField;
import model.components.ISchema;

import utils.ETypes;

public abstract class APreprocesser implements IPreprocesser {

    protected boolean cleanSources = true;

    /**
     * A field is kept only if every source maps it to at least one column. Its length is the
     * largest per-source sum of column lengths, and its decimals are the largest precision over
     * all columns. Example: source A maps lengths 5 and 3 with precision 2, source B one column of
     * 10, and the types are NUMERIC and CHAR; the result is CHAR of 10+2=12 with 0 decimals. With
     * no sources, no field is skipped and each gets length -1.
     */
    public static ISchema generateCommonSchema(Collection<IField> fields, Collection<ISource> sources) {
        Set<ETypes> colTypes = new HashSet<ETypes>();
        List<IColumn> fieldCols = new ArrayList<IColumn>();

        for (IField f : fields) {
            boolean toSkip = false;
            int maxLenght = -1;
            int sumLenght = 0;
            int maxDecimals = 0;
            ETypes type = ETypes.VARCHAR;

            for (ISource so : sources) {
                List<IColumn> cols = so.fieldMapper().getFieldColumns(f.name());
                if (cols == null || cols.isEmpty()) {
                    toSkip = true;
                    break;
                }

                for (IColumn c : cols) {
                    sumLenght += c.lenght();
                    maxDecimals = Math.max(maxDecimals, c.precision());
                    colTypes.add(c.dataType());
                }

                maxLenght = Math.max(maxLenght, sumLenght);
                sumLenght = 0;
            }

            if (!toSkip) {
                // Text types fold the decimals into the length. Any other mix of types keeps the
                // default VARCHAR, with length and decimals as computed.
                if (colTypes.contains(ETypes.VARCHAR)) {
                    type = ETypes.VARCHAR;
                    maxLenght = maxLenght + maxDecimals;
                    maxDecimals = 0;
                } else if (colTypes.contains(ETypes.CHAR) || colTypes.contains(ETypes.NUMERIC)) {
                    type = ETypes.CHAR;
                    maxLenght = maxLenght + maxDecimals;
                    maxDecimals = 0;
                }
                fieldCols.add(new Column(f.name(), type, maxLenght, maxDecimals, f.isAKey()));
            }
            // Cleared for skipped fields too, so their types never reach the next field.
            colTypes.clear();
        }

        return new Schema(fieldCols);
    }

    public void setCleanSources(boolean cleanSources) {
        this.cleanSources = cleanSources;
    }

    protected boolean isCleaningEnabled() {
        return cleanSources;
    }
}
