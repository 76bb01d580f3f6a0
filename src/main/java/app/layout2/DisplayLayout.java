package app.layout2;

final class DisplayLayout extends ListNode
{
    
    public DisplayLayout(final TransitionNavigator ctx, final StyleBox box, final TableGridData referenceWord) {
        super(ctx, box, referenceWord);
    }
    
    /**
     * The position counted from the end (reverse sibling position).
     */
    @Override
    public final int getId() {
        return this.siblingPosition(true);
    }
}
