package core.classifyng;

/**
 * Esito della classificazione di una coppia di record.
 */
public enum EMatchStatus {

    MATCH,

    NON_MATCH,

    POTENTIAL_MATCH,

    UNCLASSIFYED
}
