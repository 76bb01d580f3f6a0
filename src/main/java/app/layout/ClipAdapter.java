package app.layout;

import app.layout.ClipSpan;

class ClipAdapter extends RecordWriter {

    /**
     * The same span given to the superclass, kept with its ClipSpan type.
     */
    ClipSpan source;

    ClipAdapter(ClipSpan span) {
        super();
        this.source = span;
    }

}
