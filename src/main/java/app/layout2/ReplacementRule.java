package app.layout2;

import app.core.ByteList;
import app.core.TextEncoding;

/**
 * A rule a PatternReplacer applies to the bytes of a text run: it is filed under a key (one rule
 * a key) and a group (the runs it is tried on), and it maps a placeholder name to the value the
 * placeholder expands to once the run is decoded.
 */
abstract class ReplacementRule
{
    /**
     * The key that identifies the rule; of two rules with the same key the first is kept.
     */
    abstract int getKey();

    /**
     * The group of runs the rule is tried on.
     */
    abstract int getGroup();

    /**
     * The placeholder the rule writes into the bytes.
     */
    abstract String getName();

    /**
     * What the placeholder expands to.
     */
    abstract String getValue();

    /**
     * True when the rule applies to the bytes as earlier rules left them.
     */
    abstract boolean matches(ByteList source);

    /**
     * Makes room in the bytes for the placeholder.
     */
    abstract void prepare(ByteList source);

    /**
     * Writes the placeholder into the bytes, encoded as the run is.
     */
    abstract void render(ByteList source, TextEncoding encoding);
}
