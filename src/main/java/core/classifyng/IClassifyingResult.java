package core.classifyng;

import java.util.List;
import java.util.Map;

import model.pairs.ClassifyedPair;

public interface IClassifyingResult {

    /**
     * Le coppie classificate; si possono percorrere più volte.
     */
    List<ClassifyedPair> classifyed();

    /**
     * Il numero di coppie per ogni stato, 0 dove nessuna coppia lo ha.
     */
    Map<EMatchStatus, Integer> statusCount();
}
