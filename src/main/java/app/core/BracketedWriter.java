package app.core;

public final class BracketedWriter extends Position
{
    @Override
	public final void writeTo(Dimension writer)
    {
        // The inherited output must stay between the open and close brackets.
        writer.openBracket();
        super.writeTo(writer);
        writer.closeBracket();
    }
}
