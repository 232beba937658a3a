package model.datasources;

/*
 * An ICSVSource is an virtual object representing a csv file. 
 */
public interface ICSVSource {
    /*
     * Returns the absolute path of the object. This is useful for querying some SQL database
     */

    public String absolutePath();

}
