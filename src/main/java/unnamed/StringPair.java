/*
 * Immutable pair of strings; null for either one throws NullPointerException.
 */
package unnamed;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String str1, String str2) {
        str1.getClass();
        str2.getClass();
        this.first = str1;
        this.second = str2;
    }
}
