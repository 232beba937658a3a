package utils.math;

import java.util.Arrays;
import java.util.Locale;

/**
 * La classe {@code Vector} rappresenta un vettore di lunghezza {@code n} di tipo {@code float}.
 * I metodi {@code set}, {@code scale}, {@code sum} e {@code multiply} restituiscono la stessa istanza del vettore
 * per poter invocare subito un'altra operazione.
 */
public class Vector implements IVector
{

    /**
     * Vettore componenti
     */
    private Float[] vec;

    /**
     * Null components are rejected up front because every arithmetic method unboxes them. An empty
     * array is still accepted.
     */
    public Vector(Float[] components)
    {
        if (components == null) throw new IllegalArgumentException("Il vettore delle componenti non può essere null.");

        if (Arrays.asList(components).indexOf(null) > -1)
            throw new IllegalArgumentException("Le componenti del vettore non possono essere null.");
        
        // The array is copied, so later changes to the caller's array do not reach this vector.
        vec = components.clone();
        
    }

    @Override
    final public int size()
    {
        return vec.length;
    }

    /**
     * Restituisce la norma di un vettore oppure {@code null} se p <= 0.
     *
     * @param p rappresenta l'esponente 1 per norma di Manhattan 2 per norma euclidea
     * @return la norma tra gli elementi del vettore, {@code null} se p <= 0.
     */
    @Override
    public Float norm(int p)
    {
        // A non-positive p gives null instead of an exception, so callers must check the result.
        if (p <= 0) return null;

        double _norm = 0;
        for (Float x : vec)
            _norm += Math.pow(Math.abs(x), p);

        // The sum is kept in double and cast to float only at the end. For example, [3, 4] gives 5
        // for p = 2 and 7 for p = 1.
        return (float) Math.pow(_norm, (1.0 / p));
    }

    @Override
    public Float get(int index)
    {
        if (index < 0 || index >= size())
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return vec[index];
    }

    /**
     * Inizializza un {@code Vector} con il valore della costante 1 per la taglia specificata.
     *
     * @param size taglia del vettore
     * @return un vettore con la taglia specificata.
     */
    public static Vector ones(int size)
    {

        // This rejects size 0, although the constructor accepts an empty array.
        if (size <= 0) throw new IllegalArgumentException("Il size non può essere <= 0");

        Float[] tmp = new Float[size];
        Arrays.fill(tmp, 1.0f);

        return new Vector(tmp);
    }

    /**
     * Inizializza un {@code Vector} con il valore della costante 0 per la taglia specificata.
     *
     * @param size taglia del vettore
     * @return un vettore con la taglia specificata.
     */
    public static Vector zeros(int size)
    {
        if (size <= 0) throw new IllegalArgumentException("Il size non può essere <= 0");

        Float[] tmp = new Float[size];
        Arrays.fill(tmp, 0.0f);

        return new Vector(tmp);
    }

    @Override
    public Vector set(int index, float value)
    {
        if (index < 0 || index >= size())
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        // Setting, scaling, summing and multiplying all change this instance in place. Other
        // references to it see the change.
        vec[index] = value;

        return this;
    }

    /**
     * Scala ciascun valore nel vettore per un scalare 
     * @param scalar il valore scalare 
     * @return questo vettore, scalato
     */
    @Override
    public Vector scale(float scalar)
    {
        for (int i = 0; i < vec.length; i++)
            vec[i] *= scalar;
        
        return this;
    }
    /**
     * Somma {@code this} vettore ad un altro.
     *
     * @param other vettore da sommare
     * @return il vettore risultato della somma
     */
    @Override
    public Vector sum(IVector other)
    {
        if (size() != other.size()) throw new IllegalArgumentException("I due vettori devono avere lo stesso size");

        for (int i = 0; i < size(); i++)
            this.vec[i] += other.get(i);
        
        return this;
    }    
    /**
     * Moltiplica {@code this} vettore ad un altro, componente per componente.
     *
     * @param other vettore da moltiplicare
     * @return il vettore risultato del prodotto
     */
    @Override
    public Vector multiply(IVector other)
    {
        if (size() != other.size()) throw new IllegalArgumentException("I due vettori devono avere lo stesso size");

        for (int i = 0; i < size(); i++)
            this.vec[i] *= other.get(i);
        
        return this;
    }
    
    /**
     * Unlike the instance method, this returns a new vector and leaves a and b unchanged.
     */
    public static Vector multiply(IVector a, IVector b)
    {
        if (a.size() != b.size()) throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        
        Float[] mul = new Float[a.size()];
        
        for(int i = 0; i < a.size(); i++){
            mul[i] = a.get(i) * b.get(i);
        }
        
        return new Vector(mul);
    }
    
    public static Double dot(IVector a, IVector b)
    {
        if (a.size() != b.size()) throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        
        double sum = 0;
        
        for(int i = 0; i < a.size(); i++){
            // Each product is computed in float and then added to a double. For example, [1,
            // 2]·[3, 4] = 11.0.
            sum += a.get(i) * b.get(i);
        }
        
        return sum;
    }
    
    /**
     * This takes Vector rather than IVector so it can read vec directly. For example, [0, 0] and
     * [3, 4] give 5.0.
     */
    public static Double dist(Vector a, Vector b)
    {
        if (a.size() != b.size()) throw new IllegalArgumentException("I due vettori devono avere lo stesso size");
        
        double sum = 0;
        
        for(int i = 0; i < a.size(); i++){
            sum += (a.vec[i] - b.vec[i]) * (a.vec[i] - b.vec[i]);
        }
        
        return Math.sqrt(sum);
    }
    
    /**
     * Restituisce una stringa con solo tre cifre decimali.
     */
    @Override
    public String toCompactString(){
        StringBuilder sb = new StringBuilder();
        
        
        sb.append("[");
        for (float value : vec)
        {
            // Locale.US keeps the decimal point as a dot, so 0.5 becomes "0.500".
            sb.append(String.format(Locale.US, "%1.3f, ", value));
        }
        // The guard is needed because an empty vector appends nothing; otherwise the trailing ", "
        // is removed, giving "[1.000, 0.500]".
        if (vec.length > 0) sb.setLength(sb.length() - 2);
        sb.append("]");
        
        
        return sb.toString();
    }

    /**
     * Restituise un stringa descrittiva dell'istanza corrente.
     *
     * @return una stringa descrittiva dell'istanza corrente.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("[").append(getClass().getName()).append("]:");
        
        sb.append("{");
        for (float value : vec)
        {
            sb.append(String.format(Locale.US, "%1.3f, ", value));
        }
        if (vec.length > 0) sb.setLength(sb.length() - 2);
        sb.append("}");

        return sb.toString();
    }
}
