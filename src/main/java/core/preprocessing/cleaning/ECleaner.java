/*
 * Exposes a fixed set of cleaners as enum constants, each handing every clean call to the single
 * ICleaner instance it wraps.
 */
package core.preprocessing.cleaning;

public enum ECleaner implements ICleaner {

    BASE(new BaseCleaner()),
    LEADING_ZERO(new LeadingZeroCleaner()),
    PHONE(new PhoneCleaner()),
    COUNTRY_CODE(new MapCleaner("CNazioni.txt"));
    private final ICleaner cleaner;

    private ECleaner(ICleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public String clean(String str) {
        return cleaner.clean(str);
    }
    
}
