/*
 * Mutable text style settings: position defaults to "top", weight to 400, slot to -1, and bold and
 * italic to false.
 */
package app.layout;

public class TitleOptions {
    int slot = -1;
    String position = "top";
    double weight = 400.0D;
    boolean bold;
    boolean italic;
    String name = null;
    int index;

    TitleOptions(TextNode textNode) {
    }

    /**
     * Returns position rather than the name field, so it gives "top" until setPosition changes it.
     */
    public String getName() {
        return this.position;
    }

    public int getIndex() {
        return this.index;
    }

    public double getWeight() {
        return this.weight;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void setPosition(String pos) {
        this.position = pos;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
