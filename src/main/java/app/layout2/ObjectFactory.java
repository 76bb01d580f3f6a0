/*
 * Chooses a ViewProvider for a shape by the object type of its canvas snapshot, falling back to
 * UnsupportedRenderer for any type not listed.
 */
package app.layout2;

final class ObjectFactory
{
    public static ViewProvider create(ShapeBase s)
    {
        ShapeElement sp = s.getCanvasSnapshot();
        // Some cases cast the snapshot to a concrete type and throw ClassCastException if it is
        // another class, while the others receive the ShapeBase itself. Types 6 and 13 share
        // ShapeRenderer.
        switch (sp.getObjectType())
        {
            case 0:
            case 1:
            case 8:
                return new ShapeLayout2((DmlShape) sp);
            case 2:
                return new DrawingMlImageRenderer((CachedSupportChecker) sp);
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
                return new ShapeRenderer2(s);
            case 6:
                return new ShapeRenderer(s);
            case 7:
                return new SmartArtConverter((VmlShape) sp);
            case 11:
                return new InkmlContentRenderer((StyleState2) sp);
            case 12:
                return new ShapeFillPainter(s);
            case 13:
                return new ShapeRenderer(s);
            default:
                return new UnsupportedRenderer(sp);
        }
    }
}
