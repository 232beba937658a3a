/*
 * Describes one column by its name, key flag, lenght, precision and ETypes data type.
 */
package model.components;

import utils.ETypes;

public interface IColumn {

    public String name();

    public boolean isAKey();

    public int lenght();

    public int precision();

    public ETypes dataType();

}
