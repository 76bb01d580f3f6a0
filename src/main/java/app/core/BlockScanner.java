package app.core;

/**
 * Walks a stream block by block while each block fits and the checker accepts it.
 */
class BlockScanner {

    private Ticker scanner;
    private BlockChecker checker;
    private Metafile source;

    //region Initialize scanner
    public BlockScanner(final Metafile src, final Ticker scanner, final BlockChecker checker) {
        this.scanner = scanner;
        this.checker = checker;
        this.source = src;
    }
    //endregion

    /**
     * Runs the scan loop from the source's start offset.
     */
    public final void scan() {
        final ByteSink2 stream = source.getStream();
        stream.seek(source.getHeaderSize());
        // Stops at the end of the stream, or when fewer than scanner.getState() bytes remain. The
        // first failed check ends the loop, so start() runs only after every check passes.
        while (stream.position() < stream.length() && stream.position() + scanner.getState() <= stream.length()) {
            scanner.reset();
            if (scanner.getPosition() < scanner.getState()) {
                break;
            }
            if (stream.position() + scanner.getPosition() - scanner.getState() > stream.length()) {
                break;
            }
            if (scanner.isActive()) {
                break;
            }
            if (!checker.check()) {
                break;
            }
            scanner.start();
        }
    }
}
