/*
 * Wraps the inherited Position visit in openBracket and closeBracket calls on the writer, in that
 * order.
 */
package app.core;

public final class BracketedWriter extends Position
{
    @Override
	public final void accept(TreeVisitor writer)
    {
        writer.openBracket();
        super.accept(writer);
        writer.closeBracket();
    }
}
