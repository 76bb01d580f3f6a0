/*
 * Picks a paragraph split point by asking a mail-merge region for its result index, and hands the
 * call to a fallback splitter once the region reports -1.
 */
package app.layout2;

import app.core.BidiParagraph;
import app.core.ParagraphSplitter;
import java.util.ArrayList;

final class CountingSource implements ParagraphSplitter {
  private MailMergeRegion primary;
  private ParagraphSplitter fallback;
  private boolean exhausted;

  CountingSource(MailMergeRegion primary, ParagraphSplitter fallback) {
    this.primary = primary;
    this.fallback = fallback;
  }

  @Override
  public final int split(ArrayList<BidiParagraph> acc, String value) {
    // Only an empty accumulator queries the region again. With items present, 0 comes back while
    // the last query found a result. Because exhausted starts false, a first call with a non-empty
    // list also returns 0.
    if (acc.size() == 0) {
      int result = this.primary.getResultIndex();
      this.exhausted = result == -1;
      if (!this.exhausted) {
        return result;
      }
    } else if (!this.exhausted) {
      return 0;
    }

    return this.fallback.split(acc, value);
  }
}
