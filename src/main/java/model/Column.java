package model;

import model.components.IColumn;

import utils.ETypes;

/**
 * Classe che implementa l'interfaccia per una colonna di un dataset.
 * 
 */
public class Column implements IColumn {

    /**
     * Two columns are equal, and hash alike, by name alone. Type, length, decimals and key flag
     * are ignored, so a Schema rejects a second column with the same name whatever its type.
     */
    private String name;
    private ETypes dataType;
    private int lenght;
    private int decimals;
    private boolean isAKey;

    /**
     * Costruttore secondario per la costruzione della colonna.
     *
     * @param name nome della colonna
     */
    public Column(String name) {
        // Defaults to VARCHAR with length 255, no decimals, not a key.
        this(name, ETypes.VARCHAR, 255, 0, false);
    }

    /**
     * Costruttore secondario per la costruzione della colonna.
     *
     * @param name nome della colonna
     * @param dataType tipologia del dato
     * @param lenght lunghezza della stringa che codifico il dato (senza
     * decimali)
     */
    public Column(String name, ETypes dataType, int lenght ) {
        this(name, dataType, lenght, 0, false);
    }

    /**
     * Costruttore secondario per la costruzione della colonna.
     *
     * @param name nome della colonna
     * @param dataType tipologia del dato
     * @param lenght lunghezza della stringa che codifico il dato (senza
     * decimali)
     * @param decimals numero di cifre significative
     */
    public Column(String name, ETypes dataType, int lenght, int decimals) {
        this(name, dataType, lenght, decimals, false);
    }

    /**
     * Costruttore primario della colonna.
     *
     * @param name nome della colonna
     * @param dataType tipologia del dato
     * @param lenght lunghezza della stringa che codifico il dato (senza
     * decimali)
     * @param decimals numero di cifre significative
     * @param isAKey indica se utilizzare questa colonna come chiave
     */
    public Column(String name, ETypes dataType, int lenght, int decimals, boolean isAKey) {
        // The name is validated first, then length, then decimals, so the first invalid argument
        // decides which exception is thrown. dataType is not checked and may be null.
        this.setName(name);
        this.isAKey = isAKey;
        this.setLenght(lenght);
        this.setPrecision(decimals);
        this.dataType = dataType;
    }

    /**
     * Imposta il nome della colonna settando il relativo campo.
     *
     * @param name {@code String} indicante il nome della colonna
     * @throws IllegalArgumentException lanciata se {@code name} è vuota o nulla
     */
    private void setName(String name) {
        // Rejecting null here is what lets hashCode call name.hashCode() without a null check.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Il nome di una colonna non può essere null o vuoto. <name = '" + name + "'>");
        }
        this.name = name;
    }

    /**
     * Imposta la lunghezza di una colonna nel caso dei campi alfanumerici. Nel
     * caso dei campi numerici serve per stabilire il numero di cifre della
     * parte intera.
     *
     * @param lenght intero indicante la lunghezza di una colonna
     * @throws IllegalArgumentException lanciata se {@code lenght} è
     * negativo
     */
    private void setLenght(int lenght) {
        // Zero is accepted; only negative values are rejected.
        if (lenght < 0) {
            throw new IllegalArgumentException("La lunghezza di una colonna non può essere un numero negativo. <lenght = " + lenght + ">");
        }
        this.lenght = lenght;
    }

    /**
     * Imposta il numero di decimali per un campo.
     *
     * @param decimals intero indicante il numero di decimali di una colonna
     * @throws IllegalArgumentException lanciata se {@code decimals} è
     * negativo
     */
    private void setPrecision(int decimals) {
        if (decimals < 0) {
            throw new IllegalArgumentException("La scala di una colonna non può essere un numero negativo. <decimals = " + decimals + ">");
        }
        this.decimals = decimals;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String name() {
        return name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isAKey() {
        return isAKey;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int lenght() {
        return lenght;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int precision() {
        return decimals;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ETypes dataType() {
        return dataType;
    }

    /**
     * Ritorna l'hash della colonna.
     * 
     * @return l'intero hash calcolato sulla base del nome della colonna
     */
    @Override
    public int hashCode() {
        // Must stay consistent with equals, which compares only the name.
        return name.hashCode();
    }

    /**
     * Verifica se una colonna sia uguale ad un oggetto passato.
     * 
     * @param obj l'oggetto passato
     * @return {@code false} se i parametri non sono uguali, {@code true}
     * altrimenti
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass is never equal to a plain Column
        // with the same name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Column other = (Column) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    /**
     * Calcola la rappresentazione in formato di stringa della colonna. Data per
     * scontata una colonna contiene un dato elementare (atomico) è superfluo
     * entrare nel dettaglio della rappresentazione interna di ogni dato.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        try {
            sb.append("[").append(getClass().getName()).append("]:{");
            // Reads the private fields reflectively. getDeclaredFields does not guarantee an
            // order, and primitive values come back boxed.
            for (java.lang.reflect.Field f : getClass().getDeclaredFields()) {
                sb.append(f.getName()).append(":'");
                // A null value, such as a null dataType, throws here. The exception is swallowed
                // and the text built so far is returned without its closing brace.
                sb.append(f.get(this).toString()).append("', ");
            }
            // Drops the trailing ", " after the last field.
            sb.setLength(sb.length() - 2);
            sb.append("}");
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
