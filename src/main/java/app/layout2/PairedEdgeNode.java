package app.layout2;

/**
 * A one-character run that opens an element together with the bracket right after it, such as
 * the "!" of an image "![alt](url)" (kind 10). The text of the element starts after that partner.
 */
final class PairedEdgeNode extends PositionListenerList {

    PairedEdgeNode(InlineDelimiterParser parser, int pos) {
        super(parser, pos);
    }

    /** The run that follows this one in the run list: the bracket it opens with. */
    final EdgeNode getPartner() {
        return (EdgeNode) next();
    }

    @Override
    final int getKindCode() {
        return 10;
    }
}
