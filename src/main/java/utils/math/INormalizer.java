package utils.math;

/**
 * Interfaccia normalizzatore di vettori.
 */
public interface INormalizer {
    /**
     * Normalizza il vettore.
     * @param vec vettore da normalizzare.
     * @return vettore normalizzato.
     */
    IVector normalize(IVector vec);
}
