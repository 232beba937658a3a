/*
 * Scores two strings by the cosine similarity of their byte-frequency TF-IDF vectors, averaged
 * over two IDF weightings. The constructor reads one column from each table named in the
 * preprocessing result and stores one IDF vector per table, in the order the result's values
 * iterate. compare then uses entries 0 and 1, so at least two tables must have been read. Any
 * SQLException during setup is logged and rethrown as a RuntimeException.
 */
package core.comparing.comparators.strings;

import config.IConfig;

import core.comparing.comparators.AComparator;
import core.preprocessing.IPreprocessingResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import utils.query.Query;
import utils.query.QueryBuilder;

public class TFIDFComparator extends AComparator { 

    public TFIDFComparator(final IConfig config, final IPreprocessingResult pResult, final String fieldName) {
        try{
            for(final String tName : pResult.getResult().values()){
                QueryBuilder qb = new QueryBuilder();
                Query q = qb.select(fieldName)
                            .from(tName)
                            .build();
                try (Statement stm = config.connection().createStatement(); ResultSet rs = stm.executeQuery(q.get())) {
                    List<String> docs = new ArrayList<>();
                    while(rs.next()){
                        // Values are trimmed, so leading and trailing spaces add nothing to the IDF.
                        // A null value counts as an empty one, as Table.insert stores it.
                        String value = rs.getString(1);
                        docs.add(value == null ? "" : value.trim());
                    }
                    IDF.add(idf(docs));
                    rs.clearWarnings();
                }
            }
        }catch(SQLException ex){
            Logger.getLogger(TFIDFComparator.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'inizializzazione del TFIDF",ex);
        }
    }

    private final List<double[]> IDF = new ArrayList<>();

    /**
     * Counts each byte value in the document and divides by its length in chars; "aab" gives 2/3
     * at 'a' and 1/3 at 'b'.
     */
    protected double[] tf(String doc) {
        double[] tmp = new double[256];
        if (doc.length() == 0) {
            return tmp;
        }
        for (byte b : doc.getBytes()) {
            // Masking with 0xFF maps signed bytes to indexes 0 to 255.
            tmp[b & 0xFF] += 1;
        }
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] /= doc.length();
        }
        return tmp;
    }

    /**
     * Counts how many documents hold each byte at least once, then turns each nonzero count into
     * log(N/df).
     */
    protected double[] idf(List<String> docs) {
        double[] df = new double[256];
        for (String doc : docs) {
            int[] d = new int[256];
            for (byte b : doc.getBytes()) {
                d[b & 0xFF] = 1;
            }
            for (int i = 0; i < df.length; i++) {
                df[i] += d[i];
            }
        }
        for (int i = 0; i < df.length; i++) {
            if (df[i] > 0) {
                // With 4 documents, a byte found in 2 of them gets log 2 ≈ 0.69, a byte in all 4
                // gets 0, and an absent byte stays 0.
                df[i] = Math.log(docs.size() / df[i]);
            }
        }
        return df;
    }

    protected double[] tfidf(double[] tf, double[] idf) {
        double[] tfidf = new double[256];
        for (int i = 0; i < tfidf.length; i++) {
            tfidf[i] = tf[i] * idf[i];
        }
        return tfidf;
    }

    protected double norm(double[] v) {
        double norm = 0.0d;
        for (int i = 0; i < v.length; i++) {
            norm += Math.pow(v[i], 2);
        }
        // Adding Double.MIN_NORMAL keeps the norm above 0. For two all-zero vectors the product of
        // their norms still underflows to 0, which is why compare checks for NaN.
        return Math.sqrt(norm) + Double.MIN_NORMAL;
    }

    protected double dot(double[] v1, double[] v2) {
        double dot = 0.0d;
        for (int i = 0; i < v1.length; i++) {
            dot += v1[i] * v2[i];
        }
        return dot;
    }

    @Override
    public float compare(String a, String b) {
        // Entries 1 and 0 of IDF weight the same pair two ways; the score is the mean of both
        // cosine similarities.
        double[] w1 = tfidf(tf(a), IDF.get(1));
        double[] w2 = tfidf(tf(b), IDF.get(1));
        double[] w3 = tfidf(tf(a), IDF.get(0));
        double[] w4 = tfidf(tf(b), IDF.get(0));
        Double tmp = 0.5d * ((dot(w1, w2) / (norm(w1) * norm(w2)))
                           + (dot(w3, w4) / (norm(w4) * norm(w3))));
        if(tmp.isNaN()) return 0;
        return tmp.floatValue();
    }

}
