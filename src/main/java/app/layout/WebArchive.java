package app.layout;

import java.util.ArrayList;

/**
 * The files of an HTML export saved as one web archive (MHTML, MhtmlWriter.writeArchive): the
 * parts (HyperlinkInfo: name, path and content stream) in the order they were written, with the
 * frame-links page second to last and the main page last.
 */
class WebArchive {

    /** The parts (HyperlinkInfo), main page last. */
    final ArrayList parts = new ArrayList();
}
