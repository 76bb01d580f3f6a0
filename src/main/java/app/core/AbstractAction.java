package app.core;

/** The PDF action. */
public abstract class AbstractAction implements Finishable {

    /** Runs the action. */
    public void execute() {
        doRun();
    }

    /** Gets the action label. */
    public abstract String getLabel();

    /** Gets the action identifier. */
    public abstract int getId();

    protected abstract void doRun();

    /** Gets the action name. */
    public abstract String getName();

    /** Runs the action. */
    @Override
    public void finish() {
        // Like execute, this runs doRun, so finishing an action runs it once more.
        doRun();
    }

}
