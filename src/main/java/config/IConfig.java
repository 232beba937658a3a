/*
 * Read-only view of the settings the rest of the program uses: database access, fields, sources
 * and field weights.
 */
package config;

import java.sql.Connection;
import java.util.List;

import model.components.IField;
import model.components.IWeights;

public interface IConfig {

    public Connection connection();
    
    public ConnectionPool connectionPool();

    public List<IField> fields();

    public List<ISource> sources();

    public IWeights getWeights();
}
