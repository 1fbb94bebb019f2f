/*
 * Holds a single public text string, readable directly or through getText.
 */
package app.event;

public class Title {
    public String text;

    public Title(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
