package utils.math;

import java.util.Arrays;
import java.util.Locale;

/**
 * Unlike UncheckedVector, rejects null components, out-of-range indexes and mismatched sizes.
 */
public class Vector implements IVector {

    //Vettore buffer.
    private Float[] vec;

    /**
     * Costruttore di un vettore verificato.
     * @param components vettore di componenti.
     */
    public Vector(Float[] components) {
        if (components == null) {
            throw new IllegalArgumentException("Il vettore delle componenti non pu\u00f2 essere null.");
        }
        // A null component would throw NullPointerException when later unboxed, so it is rejected
        // here instead.
        if (Arrays.asList(components).indexOf(null) > -1) {
            throw new IllegalArgumentException("Le componenti del vettore non possono essere null.");
        }
        // A shallow copy is enough because Float values are immutable.
        this.vec = components.clone();
    }

    /**
     * Restituisce il size del vettore.
     * @return size.
     */
    @Override
    public final int size() {
        return vec.length;
    }

    /**
     * Calcola la norma della potenza indicata.
     *
     * @return norma.
     */
    @Override
    public Float norm(int power) {
        // Returns null, not a number, for power <= 0, and unboxing that result throws
        // NullPointerException. Example: [3, 4] with power 2 gives 5.
        if (power <= 0) {
            return null;
        }
        double _norm = 0.0;
        for (Float x : vec) {
            _norm += Math.pow(x, power);
        }
        return (float) Math.pow(_norm, 1.0 / power);
    }

    /**
     * Restituisce il valore della componente in posizione index del vettore.
     *
     * @param index posizione della componente nel vettore.
     * @return valore della componente.
     */
    @Override
    public Float get(int index) {
        if (index >= 0 && index < size()) {
            return this.vec[index];
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * Crea e restituisce un Vector di 1.0 di size indicato.
     * Il size passato deve rispettare la condizione size > 0.
     * @param size numero di componenti del vettore.
     * @return Vector di 1.0.
     * @throws IllegalArgumentException se size <= 0.
     */
    public static Vector ones(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("Il size non pu\u00f2 essere <= 0");
        }
        Float[] tmp = new Float[size];
        Arrays.fill(tmp, Float.valueOf(1.0f));
        return new Vector(tmp);
    }

    /**
     * Crea e restituisce un Vector di 0.0 di size indicato.
     * @param size numero di componenti del vettore.
     * @return Vector di 0.0.
     * @throws IllegalArgumentException se size <= 0.
     */
    public static Vector zeros(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("Il size non pu\u00f2 essere <= 0");
        }
        Float[] tmp = new Float[size];
        Arrays.fill(tmp, Float.valueOf(0f));
        return new Vector(tmp);
    }

    /**
     * Imposta il valore della componente in posizione index del vettore.
     *
     * @param index posizione della componente nel vettore.
     * @param value valore della componente.
     * @throws ArrayIndexOutOfBoundsException se l'index è >= size o 0 minore.
     * @return il vettore stesso.
     */
    @Override
    public Vector set(int index, float value) {
        if (index >= 0 && index < size()) {
            vec[index] = value;
            return this;
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * Scala le componenti del vettore per un valore numerico.
     *
     * @param scalar valore di scala.
     * @return il vettore stesso.
     */
    @Override
    public Vector scale(float scalar) {
        // Changes this vector in place and returns it, as sum and multiply also do.
        for (int i = 0; i < this.vec.length; i++) {
            this.vec[i] *= scalar;
        }
        return this;
    }

    /**
     * Somma di vettori.
     *
     * Attenzione!
     * I vettori devono avere lo stesso size.
     * @param other vettore da sommare.
     * @throws IllegalArgumentException se i due vettori non hanno lo stesso size.
     */
    @Override
    public Vector sum(IVector other) {

        if (this.size() != other.size()) {
            throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        }

        for (int i = 0; i < this.size(); i++) {
            this.vec[i] += other.get(i);
        }

        return this;
    }

    @Override
    public Vector multiply(IVector other) {
        if (size() != other.size()) {
            throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        } else {
            for (int i = 0; i < size(); i++) {
                vec[i] *= other.get(i);
            }
            return this;
        }
    }

    /**
     * Unlike the instance multiply, builds a new Vector and leaves both inputs untouched.
     */
    public static Vector multiply(IVector a, IVector b) {
        if (a.size() != b.size()) {
            throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        }
        Float[] mul = new Float[a.size()];
        for (int i = 0; i < a.size(); i++) {
            mul[i] = a.get(i) * b.get(i);
        }
        return new Vector(mul);
    }

    /**
     * Calcola il prodotto scalare di due vettori
     *
     * @param a primo vettore.
     * @param b secondo vettore.
     * @return scalare derivato dal prodotto scalare.
     * @throws IllegalArgumentException non sono uguali le due dimensioni.
     */
    public static Double dot(IVector a, IVector b) {

        if (a.size() != b.size()) {
            throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        }

        double sum = 0.0;
        for (int i = 0; i < a.size(); i++) {
            // Each product is computed in float and only then widened to double for the sum.
            sum += a.get(i) * b.get(i);
        }
        return sum;
    }

    /**
     * Calcola la distanza geometrica tra due vettori.
     *
     * @param a primo vettore.
     * @param b secondo vettore.
     * @return numero derivato dalla distanza geometrica.
     */
    public static Double dist(Vector a, Vector b) {

        if (a.size() != b.size()) {
            throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        }

        double sum = 0;
        for (int i = 0; i < a.size(); i++) {
            // Reads the arrays directly, so only Vector arguments are accepted, not any IVector.
            sum += (a.vec[i] - b.vec[i]) * (a.vec[i] - b.vec[i]);
        }
        return Math.sqrt(sum);
    }

    @Override
    public String toCompactString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (float f : vec) {
            // Locale.US keeps the decimal point a dot whatever the default locale. "%1.3f" prints
            // three decimals.
            sb.append(String.format(Locale.US, "%1.3f, ", f));
        }
        // Drops the ", " after the last component. With no components the length would become -1,
        // and setLength throws.
        sb.setLength(sb.length() - 2);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prefixes the full class name, unlike toCompactString.
        sb.append("[").append(getClass().getName()).append("]:{");
        for (float f : vec) {
            sb.append(String.format(Locale.US, "%1.3f, ", f));
        }
        sb.setLength(sb.length() - 2);
        sb.append("}");
        return sb.toString();
    }
}
