package app.layout;

import app.layout.ClipSpan;

class ClipAdapter extends RecordWriter {

    /**
     * The span given to the constructor; RecordWriter takes none.
     */
    ClipSpan source;

    ClipAdapter(ClipSpan span) {
        super();
        this.source = span;
    }

}
