package app.layout2;

/**
 * A stretch of Markdown inline text as the delimiter parser split it: its first run is the '['
 * opener (TextRun6) a link or image label starts with, or null when it does not start with one.
 */
interface ContentSection2 {
    TextRun6 getFirstRun();
}
