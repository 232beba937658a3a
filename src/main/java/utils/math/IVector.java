package utils.math;

/**
 * Interfaccia di vettore di numeri.
 */
public interface IVector {
    /**
     * Restituisce il vettore in una forma stringa compatta della forma<br>
     * [x1, x2, ..., xn]
     * @return la stringa rappresentante il vettore.
     */
    String toCompactString();

    /**
     * Restituisce il size del vettore.
     * @return size.
     */
    public int size();
    /**
     * Calcola la norma del vettore.
     * @param power potenza della norma.
     * @return norma(power).
     */
    public Float norm(int power);
    /**
     * Restituisce la componente in posizione <code>index</code> del vettore.
     * @param index posizione della componente.
     * @return componente.
     */
    public Float get(int index);
    /**
     * Imposta la componente in posizione <code>index</code> del vettore.
     * @param index posizione della componente.
     * @param value valore della componente.
     * @return il vettore stesso.
     */
    public IVector set(int index, float value);
    /**
     * Restituisce la somma del vettore con il vettore <code>other</code>.
     * @param other vettore da sommare.
     * @return vettore risultante dalla somma.
     */
    public IVector sum(IVector other);
    /**
     * Prodotto componenete per componente.
     * @param other vettore da moltiplicare.
     * @return prondotto componente per componente.
     */
    public IVector multiply(IVector other);
    /**
     * Scala le componenti del vettore per un valore numerico scalar.
     * @param scalar valore di scala.
     * @return vettore scalato.
     */
    public IVector scale(float scalar);
}
