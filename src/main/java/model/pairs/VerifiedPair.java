/*
 * Extends a classified pair with the outcome of checking it against the golden standard.
 */
package model.pairs;

import core.verifying.EVerifiedStatus;

/**
 * Coppia classificata con l'esito della verifica sul golden standard.
 */
public class VerifiedPair extends ClassifyedPair {

    private final EVerifiedStatus verifiedStatus;

    public VerifiedPair(ClassifyedPair pair, EVerifiedStatus verifiedStatus) {
        // Copies the record, similarity, status and score references out of the given pair, so
        // this pair can replace it.
        super(pair.first(), pair.second(), pair.similarity(), pair.status(), pair.score());
        this.verifiedStatus = verifiedStatus;
    }

    public EVerifiedStatus verifiedStatus() {
        return verifiedStatus;
    }

    @Override
    public String toString() {
        // Prints each record on its own CRLF-terminated line, then the similarity, both statuses
        // and the score.
        return first() + "\r\n" + second() + "\r\n" + similarity()
                + "   -   classificato come: " + status() + ", verificato come: " + verifiedStatus
                + "   score: " + score();
    }
}
