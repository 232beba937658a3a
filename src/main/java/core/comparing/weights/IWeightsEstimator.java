package core.comparing.weights;

import core.preprocessing.IPreprocessingResult;

import model.components.IWeights;

/**
 * Permette la stima dei pesi da assegnare ai comparatori dei campi dei record
 * di una tabella. La stima dei pesi si basa sul risultato del preprocessing, da
 * cui è possibile prelevare l'insieme dei campi, o gli attributi, della tabella
 * che devono essere comparati.
 */
public interface IWeightsEstimator {

    /**
     * Crea un vettore di pesi dalla tabella indicata dal risultato ricevuto in
     * ingresso. Per la tabella indicata viene calcolato il valore del peso
     * tramite una certa logica. Il peso di ogni attributo della tabella deve
     * essere inserito in un vettore, che rappresenta i pesi dell'intera tabella.
     * Il vettore, prima di essere ritornato dalla funzione, deve essere
     * normalizzato.
     *
     * @param preprocessedSchema Il risultato del preprocessing.
     * @return Un vettore di pesi normalizzato
     */
    IWeights estimate(IPreprocessingResult preprocessedSchema);
}
