package model;

import config.IConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.components.IField;
import model.components.IWeights;

import utils.math.INormalizer;
import utils.math.IVector;
import utils.math.Vector;

/**
 * Classe che implementa l'interfaccia per i pesi dei field.
 */
public class Weights implements IWeights {

    private final IConfig config;
    private INormalizer normalizer;
    /**
     * LinkedHashMap keeps put order. normalizeWeights relies on this to match each key to its
     * position in the normalized vector.
     */
    private final Map<String, Double> weights;

    /**
     * Costruttore di default.
     * 
     * @param config la configurazione
     * @param normalizer il normalizzatore
     */
    public Weights(IConfig config, INormalizer normalizer) {
        this.config = config;
        this.weights = new LinkedHashMap<>();
        this.normalizer = normalizer;
    }

    /**
     * Ritorna il numero dei campi.
     * 
     * @return il numero di campi
     */
    @Override
    public int fieldCount() {
        return weights.size();
    }

    /**
     * Ritorna il peso normalizzato del campo passato.
     * 
     * @param fieldName il nome del campo
     * @return il peso del campo
     * @throws RuntimeException lanciata se il campo richiesto non è tra quelli configurati
     */
    @Override
    public Double get(String fieldName) {
        // Checked before normalizing so an unknown name throws this message instead of a
        // NullPointerException.
        if (weights.get(fieldName) == null) {
            throw new RuntimeException("Field non trovato fra i weights. <fieldName = " + fieldName + ">");
        }
        // Normalizes every weight on each call, so cost grows with the number of fields.
        return normalizeWeights().get(fieldName).doubleValue();
    }

    /**
     * Imposta il peso di un campo.
     * 
     * @param fieldName il nome del campo
     * @param weight il peso del campo
     * @return l'oggetto stesso
     */
    public Weights put(String fieldName, double weight) {
        // Putting an existing name replaces its weight without changing its position.
        weights.put(fieldName, weight);
        return this;
    }

    /**
     * Imposta il normalizzatore.
     * 
     * @param nrm il normalizzatore
     * @return l'oggetto stesso
     */
    public Weights setNormalizer(INormalizer nrm) {
        this.normalizer = nrm;
        return this;
    }

    /**
     * Ritorna il vettore dei pesi (per similarità).
     * 
     * @return <code>Vector</code>
     */
    @Override
    public IVector weights() {
        Map<String, Float> normWeights = normalizeWeights();
        
        List<Float> tmp = new ArrayList<>();
        
        
         // Entry order follows config.fields(), not put order. Key fields and fields without
         // comparators contribute nothing. Every other field needs a weight here, otherwise
         // unboxing the missing value throws NullPointerException.
         for (IField f: config.fields()) {
             if (f.isAKey() || f.comparators() == null || f.comparators().isEmpty()) {
                 continue;
             }
             int j;
             if (f.aggregator() != null) {
                     j = 1; // Un solo elemento aggregato ha un solo peso
             } else {
                 j = f.comparators().size();
             }
             for (int i = 0; i < j; i++) {
                 // The field's weight is split evenly over its entries: 0.6 with three comparators
                 // gives three entries of 0.2.
                 tmp.add(normWeights.get(f.name()) / j);
             }
         }

        return new Vector(tmp.toArray(new Float[tmp.size()]));
    }

    /**
     * Normalizza i pesi.
     * 
     * @return <code>Map&lt;String, Float&gt;</code>
     */
    private Map<String, Float> normalizeWeights() {
        Map<String, Float> normWeights = new LinkedHashMap<>(fieldCount());
        Float[] vec = new Float[fieldCount()];
        int i = 0;
        for (Map.Entry<String, Double> e : weights.entrySet()) {
            vec[i++] = e.getValue().floatValue();
        }

        // The normalizer must return a vector as long as its input, because entries are read back
        // by index.
        IVector normVec = normalizer.normalize(new Vector(vec));

        i = 0;
        // A second pass over the same map yields keys in the same order as the first, so index i
        // matches the value written to vec[i].
        for (Map.Entry<String, Double> e : weights.entrySet()) {
            normWeights.put(e.getKey(), normVec.get(i++));
        }
        return normWeights;
    }

    /**
     * Ritorna la rappresentazione in formato testuale dell'oggetto.
     * 
     * @see java.lang.Object#toString()
     * @return {@code String}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[").append(getClass().getName()).append("]:{");
        for (Map.Entry<String, Float> e : normalizeWeights().entrySet()) {
            sb.append("\r\n\t");
            sb.append(e.getKey()).append(": ").append(e.getValue());
            sb.append(",");
        }

        // rimuove la virgola finale
        sb.setLength(sb.length() - 1);

        sb.append("\r\n\r\n");
        sb.append("\tNORMALIZER: ").append(normalizer.toString());
        sb.append("\r\n");
        
        sb.append(weights().toString());

        sb.append("\r\n");
        sb.append("}\n");
        return sb.toString();
    }
}
