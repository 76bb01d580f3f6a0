package app.layout2;

/** Base for actions run on a field owner, optionally reporting the updated range to a visitor. */
abstract class ActionBase
{
    /** Whether a visitor is created and notified after the action runs. */
    private boolean visitorEnabled;

    protected ActionBase(FieldBase owner)
    {
        this(owner, true);
    }

    protected ActionBase(FieldBase owner, boolean visitorEnabled)
    {
        this.owner = owner;
        this.visitorEnabled = visitorEnabled;
    }

    protected final FieldBase getOwner()
    {
        return owner;
    }

    private FieldBase owner;

    /** Performs the action. */
    protected abstract void run();

    /** Prepares the owner, runs the action and notifies the visitor, if any. */
    final void execute()
    {
        NodeVisitor5 visitor = null;

        if (visitorEnabled)
        {
            // The visitor is created before the owner is touched or the action runs.
            visitor = owner.getSettings().buildHandlers().getParserSource();
        }

        // Owner preparation always comes before run(), with or without a visitor.
        owner.ensureSeparator(true);
        owner.applyUpdate(1);

        run();

        // Reports the range after run(), so it reflects the action's changes.
        if (visitor != null)
            visitor.visit(owner.getRangeFor(1));
    }
}
