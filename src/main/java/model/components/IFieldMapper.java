/*
 * Lists the fields and their names, and maps a field name to its IColumn list.
 */
package model.components;

import java.util.List;

public interface IFieldMapper {

    public List<IField> getFields();

    public List<String> getFieldNames();

    public List<IColumn> getFieldColumns(String field);

}
