/*
 * Mutable pair of a text string and its integer position.
 */
package app.common;

public class IndexedText {
    public int position;
    public String text;

    public IndexedText(int position, String text) {
        this.position = position;
        this.text = text;
    }
}
