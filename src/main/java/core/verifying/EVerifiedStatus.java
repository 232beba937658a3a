/*
 * Labels each verified pair with one of four outcomes, one log file each.
 */
package core.verifying;

public enum EVerifiedStatus {
    
    TRUE_POSITIVE,
    
    TRUE_NEGATIVE,
    
    FALSE_POSITIVE,

    FALSE_NEGATIVE
}
