package core.preprocessing.cleaning;

/**
 * Shared cleaner instances; COUNTRY_CODE reads its file when the enum loads, so a read error fails
 * the whole enum.
 */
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
