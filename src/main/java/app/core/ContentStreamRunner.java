/*
 * Runs a charstring interpreter over one byte array, with the two subroutine tables and the
 * callbacks given at construction. run fetches operations until the interpreter reports its end,
 * applying each one. It then records in done whether execution stopped by termination.
 */
package app.core;

final class ContentStreamRunner {
    private SubrTable startParser;
    private SubrTable endParser;
    private CharStringCallbacks context;
    private byte[] content;
    private boolean done;

    public ContentStreamRunner(
            byte[] content,
            SubrTable startParser,
            SubrTable endParser,
            CharStringCallbacks context) {
        this.startParser = startParser;
        this.endParser = endParser;
        this.context = context;
        this.content = content;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void run() {
        CharStringInterpreter interpreter =
                new CharStringInterpreter(
                        this.content, this.startParser, this.endParser, this.context);

        while (!interpreter.isEnded()) {
            ActionHandler action = interpreter.nextOperation();
            // An operation fetched at the moment termination is reported is not applied.
            if (interpreter.isTerminated()) {
                break;
            }

            action.apply(interpreter);
        }

        this.done = interpreter.isTerminated();
    }
}
