package app.layout2;

final class DisplayLayout extends LayoutBase
{
    
    public DisplayLayout(final TransitionNavigator ctx, final StyleBox box, final TableGridData referenceWord) {
        super(ctx, box, referenceWord);
    }
    
    /**
     * The identifier is always computed with the flag set to true.
     */
    @Override
    public final int getId() {
        return this.computeId(true);
    }
}
