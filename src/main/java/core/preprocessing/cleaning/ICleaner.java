/*
 * Contract for turning one string value into its cleaned form.
 */
package core.preprocessing.cleaning;

public interface ICleaner {

    String clean(String str);
}
