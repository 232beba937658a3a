/*
 * Mutable holder for the settings read through IConfig: a connection, a pool, fields, sources and
 * weights, each filled by a setter and returned as stored. getWeights is the only accessor that
 * computes anything, building equal default weights when none were set.
 */
package config;

import java.sql.Connection;
import java.util.List;

import model.Weights;
import model.components.IField;
import model.components.IWeights;

import utils.math.ENormalizer;

public class Config implements IConfig {

    private Connection connection;
    private ConnectionPool connectionPool;

    private List<IField> fields;   //list dei filds
    private List<ISource> sources;  //list di source

    private IWeights weights;

    @Override
    public Connection connection() {
        return connection;
    }

    @Override
    public List<IField> fields() {
        return fields;
    }

    @Override
    public List<ISource> sources() {
        return sources;
    }

    @Override
    public ConnectionPool connectionPool() {
        return connectionPool;
    }

    @Override
    public IWeights getWeights() {
        // Weights supplied through setWeights take priority over the computed default.
        if (this.weights != null) {
            return this.weights;
        }

        // The default is not stored back into the field, so each call without set weights builds a
        // new Weights object; fields must already be set.
        Weights w = new Weights(this, ENormalizer.LINEAR);

        for (IField f : fields()) {
            // Key fields and fields without comparators get no entry; for example, three non-key
            // fields with comparators each get weight 1.0.
            if (f.isAKey() || f.comparators() == null || f.comparators().isEmpty()) {
                continue;
            }

            w.put(f.name(), 1D);
        }

        return w;

    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setFields(List<IField> fields) {
        this.fields = fields;
    }

    public void setSources(List<ISource> sources) {
        this.sources = sources;
    }

    public void setWeights(IWeights weights) {
        this.weights = weights;
    }
    
    public void setConnectionPool(ConnectionPool connectionPool){
        this.connectionPool = connectionPool;
    }

}
