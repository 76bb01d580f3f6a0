/*
 * Adapts a chunk-filter interface to three collaborators. Level callbacks switch the ValueState
 * into one of its numbered states and set whether the ArrowMover may expand. An item is accepted
 * when its type matches requiredType, and it then becomes the host's owner and is attached to the
 * view. Each data chunk is loaded into the CodeCursor, the view's edge is refreshed, and the
 * cursor is run against the view.
 */
package app.layout;

/**
 * Filter that forwards level changes to a value state and data chunks to a cursor.
 */
class InputHandler extends ChunkFilter {

    private final CodeCursor sink;
    private final ValueState host;
    private final ArrowMover view;
    private final int requiredType;

    InputHandler(CodeCursor sink, ValueState host, ArrowMover view, int requiredType) {
        this.sink = sink;
        this.host = host;
        this.view = view;
        this.requiredType = requiredType;
    }

    @Override
    public boolean acceptsLevel(int level) {
        // Levels 1 to 6 and 8 to 14 are accepted, and canExpand is true only for 1, 8, 9 and 13.
        // Level 7 and any other value return false and leave both host and view unchanged.
        switch (level) {
            case 1:
                host.enterStateOne();
                view.canExpand = true;
                return true;
            case 2:
                host.enterStateTwo();
                view.canExpand = false;
                return true;
            case 3:
                host.enterStateThree();
                view.canExpand = false;
                return true;
            case 4:
                host.enterStateFour();
                view.canExpand = false;
                return true;
            case 5:
                host.enterStateFive();
                view.canExpand = false;
                return true;
            case 6:
                host.enterStateSix();
                view.canExpand = false;
                return true;
            case 8:
                host.enterStateEight();
                view.canExpand = true;
                return true;
            case 9:
                host.enterStateNine();
                view.canExpand = true;
                return true;
            case 10:
                host.enterStateTen();
                view.canExpand = false;
                return true;
            case 11:
                host.enterStateEleven();
                view.canExpand = false;
                return true;
            case 12:
                host.enterStateTwelve();
                view.canExpand = false;
                return true;
            case 13:
                host.enterStateThirteen();
                view.canExpand = true;
                return true;
            case 14:
                host.enterStateFourteen();
                view.canExpand = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean acceptsItem(Sheet swatch) {
        // A negative requiredType accepts every type. On a mismatch the method returns before
        // changing any state.
        if (requiredType > -1 && swatch.getType() != requiredType) return false;
        // The owner is set on host before the view attaches the swatch, so anything the view reads
        // from host during attach already sees the new owner.
        host.owner = swatch;
        view.attach(swatch);
        return true;
    }

    @Override
    public boolean writeChunk(byte[] bytes, int start, int length) {
        // Loading must come before refreshEdge and run, because run works on the bytes loaded
        // here. The method returns false for every chunk.
        sink.load(bytes, start, length);
        view.refreshEdge();
        sink.run(view);
        return false;
    }

    @Override
    public boolean isEmpty() {
        // This is unconditionally true, whatever has been written.
        return true;
    }

    @Override
    public ValueState getStream() { return host; }
}
