package app.layout;

/**
 * The hyperlink of a drawing object's text or of one of its runs as the shape layout keeps it
 * (ShapeLayout.link, RunLine.link): the address it points to (a URL, a file, or a "#Sheet!A1"
 * place in the workbook), the workbook context it was made in and the layout it belongs to.
 */
class LinkRef {

    private final String address;
    private final Context2 context;
    private final ShapeLayout layout;

    private LinkRef(String address, Context2 context, ShapeLayout layout) {
        this.address = address;
        this.context = context;
        this.layout = layout;
    }

    /** The link for address, or null when there is no address (nothing to link). */
    static LinkRef create(String address, Context2 context, ShapeLayout layout) {
        if (address == null || address.length() == 0) {
            return null;
        }
        return new LinkRef(address, context, layout);
    }

    String getAddress() {
        return this.address;
    }

    /** Whether the link points to a place inside the workbook ("#Sheet1!A1"). */
    boolean isInternal() {
        return this.address.startsWith("#");
    }

    Context2 getContext() {
        return this.context;
    }

    ShapeLayout getLayout() {
        return this.layout;
    }
}
