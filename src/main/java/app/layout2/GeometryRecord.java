/*
 * Snapshots seven numeric properties of a query into fields at construction; with no setters,
 * later changes to the query are not reflected.
 */
package app.layout2;

// Geometry values read from a property query.
final class GeometryRecord {

    private float top;

    private float left;

    private float right;

    private float bottom;

    private float width;

    private float height;

    private float weight;

    public GeometryRecord(Query query) {
        // Top, left, right and width pass through finiteValue, while bottom, height and weight go
        // through clampPositive; each numeric key selects the property for one field.
        top = LayoutMath2.finiteValue(
                query.getProperty(8));
        left = LayoutMath2.finiteValue(
                query.getProperty(4));
        right = LayoutMath2.finiteValue(
                query.getProperty(15));
        bottom = LayoutMath2.clampPositive(query.getProperty(16));
        width = LayoutMath2.finiteValue(
                query.getProperty(13));
        height = LayoutMath2.clampPositive(query.getProperty(62));
        weight = LayoutMath2.clampPositive(query.getProperty(17));
    }

    public final float getBottom() {
        return bottom;
    }

    public final float getWeight() {
        return weight;
    }

    public final float getHeight() {
        return height;
    }

    public final float getWidth() {
        return width;
    }

    public final float getRight() {
        return right;
    }

    public final float getLeft() {
        return left;
    }

    public final float getTop() {
        return top;
    }
}
