package app.layout2;

/**
 * Passes the stored text to the RTF writer unchanged.
 */
final class LiteralText extends ShapeTreeNode
{
    private String text;
    
    LiteralText(final String text) {
        this.text = text;
    }
    
    @Override
    final void writeTo(final RtfWriterPort rtfWriterPort) {
        rtfWriterPort.write(this.text);
    }
}
