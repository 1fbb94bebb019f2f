/*
 * Integer x/y offset pair telling where a bubble is placed.
 */
package ui.popup.edge;

public class Point {
    public int offsetX;
    public int offsetY;

    public Point(int leftX, int bubbleTopY) {
        offsetX = leftX;
        offsetY = bubbleTopY;
    }
}
