package utils.query.update;

/**
 * Interfaccia della update.
 */
public interface IUpdate {

    public ISetValue update(String tableName);
}
