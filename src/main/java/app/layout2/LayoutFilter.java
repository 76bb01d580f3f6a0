/*
 * A test of whether a note, given by id, start, length and reader, is accepted.
 */
package app.layout2;

import app.core.DataReader;

interface LayoutFilter {
    boolean accepts(int noteId, int noteStart, int noteLength, DataReader note);
}
