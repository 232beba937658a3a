package core.comparing.weights;

import config.IConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Weights;
import model.components.IField;
import model.components.IWeights;

import utils.math.INormalizer;

/**
 * Stima il vettore di pesi a partire dal rapporto tra il logaritmo del numero
 * di valori distinti di ogni colonna di una tabella e il logaritmo del numero
 * di totale di righe della tabella.
 */
public class DistinctRatioWeightEstimator extends AWeightEstimator {

    /**
     * Crea un nuovo {@link DistinctRatioWeightEstimator} con un normalizzatore
     * identità.
     *
     * @param config La configurazione.
     */
    public DistinctRatioWeightEstimator(IConfig config) {
        super(config);
    }

    /**
     * Crea un nuovo {@link DistinctRatioWeightEstimator}.
     *
     * @param config La configurazione.
     * @param normalizer Il normalizzatore.
     */
    public DistinctRatioWeightEstimator(IConfig config, INormalizer normalizer) {
        super(config, normalizer);
    }

    /**
     * Ogni valore viene calcolato dividendo il logaritmo naturale del numero di
     * valori distinti di ogni colonna per il logaritmo naturale del numero
     * totale di righe della tabella.
     *
     * @param tName Il nome della tabella.
     * @return Un vettore con 'n' pesi, dove 'n' è il numero di campi non chiave
     * con comparatori. Il vettore è not-normalizzato (vedi
     * {@link AWeightEstimator#normalizer normalizer}).
     */
    @Override
    protected IWeights estimateWeightForTable(String tName) {
        Weights wei = new Weights(config, normalizer);
        try (Statement stm = config.connection().createStatement()) {
            // The row count is read once and used as the denominator for every field.
            ResultSet rs = stm.executeQuery("select count(*) from " + tName);
            rs.next();
            long tableSize = rs.getLong(1);
            rs.close();
            for (IField f : config.fields()) {
                // Key fields and fields without comparators are skipped, matching the fields the
                // returned vector is documented to hold.
                if (f.isAKey() || f.comparators() == null || f.comparators().isEmpty()) {
                    continue;
                }
                rs = stm.executeQuery("select count(distinct " + f.name() + ") from " + tName);
                rs.next();
                // For example, 100 distinct values in 10000 rows give ln 100 / ln 10000 = 0.5. A
                // column whose values are all distinct gets 1, and so does every column of a table
                // of at most one row, where the logarithm of the row count is not above 0.
                float a = (float) Math.log(rs.getLong(1));
                float b = (float) Math.log(tableSize);
                wei.put(f.name(), tableSize > 1 ? a / b : 1f);
            }
            return wei;
        } catch (SQLException ex) {
            Logger.getLogger(DistinctRatioWeightEstimator.class.getName()).log(Level.SEVERE, null, ex);
            // SQL failures are logged and rethrown unchecked, so estimate stops instead of
            // returning a partial vector.
            throw new RuntimeException("Si è verificato un errore dueante la stima dei pesi.", ex);
        }
    }
}
