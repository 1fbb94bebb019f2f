/*
 * Pairs a string key with three untyped Object slots. value, extra and other start as empty
 * strings, so a constructor that leaves a slot out keeps "" there rather than null. Example: new
 * ValueHolder("k", 5) gives value 5, extra "" and other "".
 */
package app.event;

public class ValueHolder {
    public String key;
    public Object value = "";
    public Object extra = "";
    public Object other = "";

    public ValueHolder(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Object getExtra() {
        return extra;
    }

    public Object getOther() {
        return other;
    }

    public ValueHolder(String key, Object value, Object extra, Object other) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.other = other;
    }

    public ValueHolder(String key, Object value, Object extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    public ValueHolder(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
