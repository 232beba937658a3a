/*
 * Gives a weight per field name, the field count, and all weights as an IVector.
 */
package model.components;

import utils.math.IVector;

public interface IWeights {

    public int fieldCount();

    public Double get(String field);

    public IVector weights();

}
