/*
 * Mutable holder of a type code, a length, a width and a StrokeSettings reference. copy duplicates
 * the three ints but shares the same StrokeSettings object, so changes to that object are seen
 * through both instances.
 */
package app.core;

public final class TypeInfo {
    private StrokeSettings style;
    private int length = 0;
    private int type = 0;
    private int width = 0;

    public final int getLength() {
        return this.length;
    }

    public final int getType() {
        return this.type;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final StrokeSettings getStyle() {
        return this.style;
    }

    public final TypeInfo copy() {
        TypeInfo ti = new TypeInfo();
        ti.type = this.type;
        ti.length = this.length;
        ti.width = this.width;
        ti.style = this.style;
        return ti;
    }

    public final void setStyle(StrokeSettings style) {
        this.style = style;
    }

    @Override
    public final String toString() {
        // Placeholders {0}, {1} and {2} take type, length and width in that order.
        return StringUtils2.format("Type:{0} Length:{1} Width:{2}", this.type, this.length, this.width);
    }
}
