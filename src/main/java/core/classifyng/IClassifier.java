package core.classifyng;

import core.comparing.IComparingResult;

/**
 * Assegna a ogni coppia confrontata uno stato.
 */
public interface IClassifier {

    IClassifyingResult classify(IComparingResult result);
}
