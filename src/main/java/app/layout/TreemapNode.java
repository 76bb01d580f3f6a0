package app.layout;

import java.util.ArrayList;

/**
 * One rectangle of a treemap chart: the data point (or category) it stands for, its label and
 * value text, the area its value earns, the candidate size tried while a row is squarified, and
 * the final position and size. Category nodes have children; their value is the sum of their
 * children's values.
 */
class TreemapNode {

    /** The category tree node this rectangle stands for, or null for a plain data point. */
    CategoryNode node;

    /** The enclosing category rectangle, or null at the top. */
    TreemapNode parent;

    /** The rectangles inside this one; null for a leaf. */
    ArrayList children;

    private int index;
    private String label;
    private String valueText;
    private double area;
    private double candidateWidth;
    private double candidateHeight;
    private double x;
    private double y;
    private double width;
    private double height;

    /** Position of the data point in the series, or of the node among its siblings. */
    int getIndex() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    String getLabel() {
        return this.label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setValueText(String valueText) {
        this.valueText = valueText;
    }

    /**
     * The sum of the children's values for a category; otherwise the value text as a number,
     * 0 when it is missing or not a number.
     */
    double getValue() {
        if (this.children != null && !this.children.isEmpty()) {
            double sum = 0;
            for (int i = 0; i < this.children.size(); i++) {
                sum += ((TreemapNode) this.children.get(i)).getValue();
            }
            return sum;
        }
        if (this.valueText == null) {
            return 0;
        }
        try {
            return Double.parseDouble(this.valueText.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The area the node's value earns in the layout. */
    double getArea() {
        return this.area;
    }

    void setArea(double area) {
        this.area = area;
    }

    double getCandidateWidth() {
        return this.candidateWidth;
    }

    void setCandidateWidth(double candidateWidth) {
        this.candidateWidth = candidateWidth;
    }

    double getCandidateHeight() {
        return this.candidateHeight;
    }

    void setCandidateHeight(double candidateHeight) {
        this.candidateHeight = candidateHeight;
    }

    double getX() {
        return this.x;
    }

    void setX(double x) {
        this.x = x;
    }

    double getY() {
        return this.y;
    }

    void setY(double y) {
        this.y = y;
    }

    double getWidth() {
        return this.width;
    }

    void setWidth(double width) {
        this.width = width;
    }

    double getHeight() {
        return this.height;
    }

    void setHeight(double height) {
        this.height = height;
    }
}
