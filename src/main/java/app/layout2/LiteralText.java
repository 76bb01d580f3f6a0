/*
 * Writes a fixed string to the RTF writer when the node is visited.
 */
package app.layout2;

final class LiteralText extends NodeHandler
{
    private String text;
    
    LiteralText(final String text) {
        this.text = text;
    }
    
    @Override
    final void visit(final RtfWriter rtfWriterPort) {
        rtfWriterPort.writeString(this.text);
    }
}
