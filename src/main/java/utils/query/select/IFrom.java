package utils.query.select;

public interface IFrom {

    /**
     * @param source tabella, join o sottoquery da cui leggere.
     */
    public SelectStatment from(String source);
}
