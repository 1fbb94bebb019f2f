/*
 * Public data record with a type, id, label, note and count; the two-argument constructor leaves
 * id, label and note null.
 */
package app.event;

public class Record {
    public String type;
    public String id;
    public String label;
    public String note;
    public int count;

    public Record(String type, int count) {
        this.type = type;
        this.count = count;
    }

    public Record(String id, String label, String note, String type, int count) {
        this.label = label;
        this.note = note;
        this.id = id;
        this.count = count;
        this.type = type;
    }
}
