/*
 * Builds a StatusRecord by scanning a drawing state's owner with a Section parser bound to this
 * builder. create constructs the builder and runs scan, then returns the result field inherited
 * from ChainBase, so the result is read only after scanning. step dispatches on the type code of
 * the parser's current context.
 */
package app.core;

final class ChainBuilder extends ChainBase
{
    private Section parser;

    private ChainBuilder(DrawState2 ds, boolean canBuildOutlines, FontSource2 fontsource)
    {
        super(ds, canBuildOutlines, fontsource);

        // The Section gets a reference to this builder and exists before create calls scan.
        this.parser = new Section(ds.getOwner(), this);
    }

    public static StatusRecord create(DrawState2 ds, boolean canBuildOutlines, FontSource2 fontsource)
    {
        ChainBuilder builder = new ChainBuilder(ds, canBuildOutlines, fontsource);

        builder.parser.scan();
        return builder.result;
    }

    @Override
    protected final void step()
    {
        // Three groups of type codes: two groups pass the code itself to handleTag, and the other
        // passes the context path, cast to FrameHeader, and position to handleFrame; any other
        // code is ignored.
        switch (this.parser.getContext().getType())
        {
            case 41:
            case 53:
            case 116:
                this.handleTag(this.parser.getContext().getType());
                break;
            case 76:
            case 77:
            case 81:
                this.handleFrame((FrameHeader) this.parser.getContext().getPath(), this.parser.getContext().getPosition());
                break;
            case 78:
            case 79:
            case 80:
                this.handleTag(this.parser.getContext().getType());
                break;
        }
    }
}
