package app.core;

/** The null metafile brush (BS_NULL): shapes drawn with it are not filled. */
final class HollowBrush extends IdentifiedNode {
    @Override
    public final Template createElement(DeviceContext context) {
        return new ColorOperator(Color2.TRANSPARENT);
    }
}
