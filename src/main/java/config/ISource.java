/*
 * Describes one input table by name, schema and field mapping.
 */
package config;

import model.components.IFieldMapper;
import model.components.ISchema;

public interface ISource {

    public String tableName();

    public ISchema schema();

    public IFieldMapper fieldMapper();
}
