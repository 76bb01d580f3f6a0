/*
 * Collects text runs with their formatting states and resolves them as one bidirectional sequence
 * before writing them to a DocumentBuilder. enqueue adds one Segment per run, and drops the queued
 * segments when the builder's style helper has changed since the last enqueue. flush passes every
 * run to BidiRunResolver.resolveRuns and then handles each resolved piece: it restores that
 * segment's cursor format, syncs the w:rtl flag with the piece, wraps the text in its bookmark
 * start and end, and inserts it split by direction. Direction marks from appendDirectionMark take
 * part in resolution but are never inserted.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.BidiRunResolver;
import app.core.BidiTypes;
import app.core.IntArray;
import app.core.Lists;
import app.core.PdfResource;
import app.core.StringUtils3;
import app.core.TextStyle;

final class BidiRunBuffer {
    private ArrayList<Segment> segments;
    /**
     * Style helper that was current at the last enqueue; flush writes only while it is still the
     * builder's current helper, and flush resets it to null.
     */
    private ParagraphProperties3 lastSource;
    private DocumentBuilder target;
    /**
     * Passed to BidiRunResolver.resolveRuns together with the runs on every flush.
     */
    private boolean rtl;
    /**
     * Set from isSeparator by the latest enqueue; while it is true, endsWithSpace reports false.
     */
    private boolean suppressTrailingSpace;

    BidiRunBuffer(DocumentBuilder dbi, boolean flag) {
        this.segments = new ArrayList();
        this.target = dbi;
        this.rtl = flag;
    }

    /**
     * Returns as soon as at least one character of direction type 1 and one of type 2 have been
     * seen; characters of any other type are ignored.
     */
    private static boolean containsMixedDirection(String s) {
        boolean sawLtr = false;
        boolean sawRtl = false;
        for (int i = 0; i < s.length(); ++i) {
            int type = BidiTypes.directionOf(s.charAt(i));
            if (type == 1) {
                sawLtr = true;
            } else if (type == 2) {
                sawRtl = true;
            }
            if (sawLtr && sawRtl) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the whole string as one piece unless it mixes types 1 and 2, so an empty string
     * never reaches charAt(0). Otherwise it cuts only where the type changes to or from type 1,
     * and prevType moves only at a cut. Example: types 1,1,2,0,1 give the pieces of characters
     * 0-1, 2-3 and 4.
     */
    private static String[] splitByDirection(String s) {
        if (!containsMixedDirection(s)) {
            return new String[]{s};
        }
        ArrayList<String> cleaners = new ArrayList<>();
        int prevType = BidiTypes.directionOf(s.charAt(0));
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            int type = BidiTypes.directionOf(ch);
            if (prevType != type && (prevType == 1 || type == 1)) {
                Lists.addAndGetIndex(cleaners, sb.toString());
                sb.setLength(0);
                prevType = type;
            }
            sb.append(ch);
        }
        if (sb.length() > 0) {
            Lists.addAndGetIndex(cleaners, sb.toString());
        }
        return cleaners.toArray(new String[0]);
    }

    /**
     * Returns 1037 when the first character is type 1, otherwise 1025 if any character is type 2,
     * otherwise 0, which is also the result for an empty string.
     */
    private static int fontHintFor(String text) {
        if (text.length() > 0) {
            if (BidiTypes.directionOf(text.charAt(0)) == 1) {
                return 1037;
            }
            for (int i = 0; i < text.length(); ++i) {
                if (BidiTypes.directionOf(text.charAt(i)) == 2) {
                    return 1025;
                }
            }
        }
        return 0;
    }

    /**
     * Writes hint with setSpacing only when getFitText currently differs from it.
     */
    private static void applyFontHint(CharacterProperties props, int hint) {
        if (props.getFitText() != hint) {
            props.setSpacing(hint);
        }
    }

    private void emitSegments(String[] parts, TextStyle run) {
        // This is read once, before any part changes it, so a part that gets no hint returns to
        // the value the builder started with.
        int baseFontHint = this.target.getBuilderOptions().getFitText();
        for (String part : parts) {
            int hint;
            // A fully styled run always gets 1037. Otherwise, when w:rtl is on, the hint comes
            // from the part's own characters, and 0 falls back to baseFontHint.
            if (run.isFullyStyled()) {
                hint = 1037;
                applyFontHint(this.target.getBuilderOptions(), hint);
            } else {
                int calculatedHint = this.target.getBuilderOptions().isShadow() ? fontHintFor(part) : 0; // isShadow reads key 265, w:rtl
                if (calculatedHint != 0) {
                    applyFontHint(this.target.getBuilderOptions(), calculatedHint);
                } else {
                    applyFontHint(this.target.getBuilderOptions(), baseFontHint);
                }
            }
            this.target.insertText(part);
        }
    }

    final boolean isEmpty() {
        return this.segments.size() == 0;
    }

    // Queues a left-to-right or right-to-left mark depending on the last override level.
    final void appendDirectionMark(IntArray ints) {
        if (ints.size() <= 0) {
            return;
        }
        // A last level of 0 queues U+200E and any other level U+200F. The mark has no state or
        // bookmark, and flush skips it after resolution.
        String mark = ints.get(ints.size() - 1) == 0 ? "\u200e" : "\u200f";
        this.enqueue(mark, null, ints, false, null);
    }

    final void enqueue(String run, RunSource state, IntArray overrides,
                       boolean isSeparator, BookmarkRange range) {
        StringUtils3.isNotEmpty(run);
        ParagraphProperties3 lastStyleNode = this.lastSource;
        // When the builder's style helper is a different object than at the last enqueue, the
        // queued segments are dropped without output. Only runs from one style helper are ever
        // resolved together.
        if (lastStyleNode != null && lastStyleNode != this.target.getStyleHelper()) {
            this.segments.clear();
        }
        // Only the flag from the latest call counts for endsWithSpace.
        this.suppressTrailingSpace = isSeparator;
        Lists.addAndGetIndex(this.segments, new Segment(new PdfResource(run, overrides), state, range));
        this.lastSource = this.target.getStyleHelper();
    }

    /**
     * Looks only at the last segment that is not a direction mark. Returns false when the buffer
     * is empty or holds only marks.
     */
    final boolean endsWithSpace() {
        for (int i = this.segments.size() - 1; i >= 0; --i) {
            Segment seg = this.segments.get(i);
            if (seg.isMark()) continue;
            String name = seg.getRun().getName();
            return !this.suppressTrailingSpace && name.length() > 0 && name.charAt(name.length() - 1) == ' ';
        }
        return false;
    }

    final void flush() {
        if (this.isEmpty()) {
            return;
        }
        // If the style helper changed after the last enqueue, the queued runs are discarded
        // without being written.
        if (this.lastSource == this.target.getStyleHelper()) {
            PdfResource[] runs = new PdfResource[this.segments.size()];
            for (int i = 0; i < this.segments.size(); ++i) {
                runs[i] = this.segments.get(i).getRun();
            }
            // The getWeight of each resolved piece is used below as the index of the segment it
            // came from.
            TextStyle[] wsList = BidiRunResolver.resolveRuns(runs, this.rtl, false, false);
            // Saved so the cursor format in force before the flush is restored after the loop.
            RunSource saved = this.target.getFormatCopy();
            for (TextStyle ws : wsList) {
                Segment seg = this.segments.get(ws.getWeight());
                if (seg.isMark()) continue;
                this.target.setCursorFormat(seg.getState(), true);
                if (this.target.getBuilderOptions().isShadow() != ws.isStyleOdd()) { // key 265, w:rtl
                    this.target.getBuilderOptions().setItalicFlag(ws.isStyleOdd()); // sets key 265, w:rtl
                }
                if (seg.getLink() != null) {
                    this.target.insertNode(seg.getLink().getStart());
                }
                // Splitting by direction happens only when the w:rtl flag, as just set for this
                // piece, is on.
                String[] parts = this.target.getBuilderOptions().isShadow() ? splitByDirection(ws.getTitle()) : new String[]{ws.getTitle()};
                this.emitSegments(parts, ws);
                // A segment's bookmark start and end are inserted around its own text only.
                if (seg.getLink() == null) continue;
                this.target.insertNode(seg.getLink().getEnd());
            }
            this.target.setCursorFormat(saved, false);
        }
        this.segments.clear();
        this.lastSource = null;
    }

    /**
     * One queued run: its text and overrides as a PdfResource, the cursor format to restore, and
     * an optional bookmark range.
     */
    private static final class Segment {
        private PdfResource run;
        private RunSource state;
        private BookmarkRange link;

        Segment(PdfResource run, RunSource state, BookmarkRange range) {
            this.run = run;
            this.state = state;
            this.link = range;
        }

        final BookmarkRange getLink() {
            return this.link;
        }

        final RunSource getState() {
            return this.state;
        }

        /**
         * True for a run whose text is exactly U+200E or U+200F, whether appendDirectionMark or
         * enqueue queued it.
         */
        final boolean isMark() {
            return "\u200e".equals(this.run.getName()) || "\u200f".equals(this.run.getName());
        }

        final PdfResource getRun() {
            return this.run;
        }
    }
}
