/*
 * Checks a classification result, optionally against a common schema and a golden standard of
 * known matches.
 */
package core.verifying;

import core.classifyng.IClassifyingResult;

import model.components.ISchema;

public interface IVerifier {
    
    IVerifyingResult verify(IClassifyingResult result);
    
    IVerifyingResult verify(ISchema commonSchema, IClassifyingResult result, GoldenStandard goldenStandard);
}
