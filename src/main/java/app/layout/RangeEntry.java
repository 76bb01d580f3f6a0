package app.layout;

/**
 * One formatting run of a rich text: the character position the run starts at and the index of
 * the font (or style) it uses from there on.
 */
class RangeEntry {
    int position;
    int index;
}
