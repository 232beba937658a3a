package utils.math;

import java.util.Arrays;

/**
 * Vettore di valori reali.
 *
 * Può essere inizializzato a partire da un array di componenti.
 *
 */
@Deprecated
public class UncheckedVector {

     //Vettore buffer.
    private Float[] vec;

    /**
     * Costruttore di un vettore non verificato.
     *
     * @param components vettore di componenti.
     */
    public UncheckedVector(Float[] components) {
        // Copies the array, so later changes to components do not reach this vector. A null array
        // throws NullPointerException.
        this.vec = components.clone();
    }

    /**
     * Cloana un vettore non verificato.
     * @param other vettore da clonare.
     * @return vettore clonato.
     */
    public Vector clone(UncheckedVector other) {
        // Ignores this instance and builds a Vector from other's components, so a null component
        // throws IllegalArgumentException here.
        return new Vector(other.vec);
    }

    /**
     * Restituisce il size del vettore.
     * @return size.
     */
    public final int size() {
        return vec.length;
    }

    /**
     * Calcola la norma della potenza indicata.
     * @return norma.
     */
    public Double norm(int power) {
        // Components are not taken in absolute value, so negative components subtract for odd
        // powers.
        double _norm = 0.0;
        for (Float x : vec) {
            _norm += Math.pow(x, power);
        }
        return Math.pow(_norm, 1.0 / power);
    }

    /**
     * Restituisce il valore della componente in posizione index del vettore.
     * @param index posizione della componente nel vettore.
     * @return valore della componente.
     */
    public Float get(int index) {
        return this.vec[index];
    }

    /**
     * Crea e restituisce un Vector di 1.0 di size indicato.
     * @param size numero di componenti del vettore.
     * @return Vector di 1.0.
     */
    public static Vector ones(int size) {
        // A negative size throws NegativeArraySizeException. A size of 0 yields an empty Vector.
        Float[] tmp = new Float[size];
        Arrays.fill(tmp, 1.0f);
        return new Vector(tmp);
    }

    /**
     * Crea e restituisce un Vector di 0.0 di size indicato.
     * @param size numero di componenti del vettore.
     * @return Vector di 0.0.
     */
    public static Vector zeros(int size) {
        Float[] tmp = new Float[size];
        Arrays.fill(tmp, 0.0f);
        return new Vector(tmp);
    }

    /**
     * Imposta il valore della componente in posizione index del vettore.
     * @param index posizione della componente nel vettore.
     * @param value valore della componente.
     * @return il vettore stesso.
     */
    public UncheckedVector set(int index, float value) {
        // There is no range check here. A bad index fails with the array's own
        // ArrayIndexOutOfBoundsException.
        this.vec[index] = value;
        return this;
    }

    /**
     * Scala le componenti del vettore per un valore numerico.
     * @param scalar valore di scala.
     * @return il vettore stesso.
     */
    public UncheckedVector scale(float scalar) {
        for (int i = 0; i < this.vec.length; i++) {
            this.vec[i] *= scalar;
        }
        return this;
    }

    /**
     * Somma di vettori.<br>
     * Attenzione! I vettori devono avere lo stesso size.
     * Di default il vettore modificato è quello su cui si chiama il metodo.
     * @param other vettore addendo.
     */
    public UncheckedVector sum(UncheckedVector other) {
        // Iterates over this vector's size. A shorter other throws ArrayIndexOutOfBoundsException,
        // and a longer one has its extra components ignored.
        for (int i = 0; i < this.size(); i++) {
            this.vec[i] += other.vec[i];
        }
        return this;
    }

    /**
     * Normalizza il vettore con la norma 2.
     */
    public UncheckedVector normalize() {
        // An all-zero vector gives 1/0 = Infinity, and every component becomes NaN. Example: [3,
        // 4] has norm 5 and becomes [0.6, 0.8].
        float f = (float) (1.0 / this.norm(2));
        return this.scale(f);
    }

    /**
     * Calcola il prodotto scalare di due vettori.
     * <br>
     * <code>a.b'</code>
     *
     * @param a primo vettore.
     * @param b secondo vettore.
     * @return scalare derivato dal prodotto scalare.
     */
    public static Double dot(UncheckedVector a, UncheckedVector b) {
        double sum = 0.0;
        for (int i = 0; i < a.size(); i++) {
            sum += a.vec[i] * b.vec[i];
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
    public static Double dist(UncheckedVector a, UncheckedVector b) {
        double sum = 0;
        for (int i = 0; i < a.size(); i++) {
            sum += (a.vec[i] - b.vec[i]) * (a.vec[i] - b.vec[i]);
        }
        return Math.sqrt(sum);
    }

    /**
     * Restituisce il vettore sotto forma di stringa concatenata di valori delle componenti.
     * <br>
     * [x1, x2, ... , xn]
     * @return stringa.
     */
    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator may be a comma. An empty vector prints
        // "[]".
        StringBuilder strb = new StringBuilder("[");
        for (int i = 0; i < this.size() - 1; i++) {
            strb.append(String.format("%1.3f", vec[i]));
            strb.append(", ");
        }
        if (this.size() > 0) {
            strb.append(String.format("%1.3f", vec[this.size() - 1]));
        }
        strb.append("]");
        return strb.toString();
    }
}
