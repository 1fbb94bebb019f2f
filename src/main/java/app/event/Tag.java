/*
 * Wraps one public, mutable string value and exposes it through a getter.
 */
package app.event;

public class Tag {
    public String value;

    public Tag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
