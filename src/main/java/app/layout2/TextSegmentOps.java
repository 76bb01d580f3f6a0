/*
 * Implements the text layout callbacks for plain string spans. Chars are counted and read straight
 * from the span text. Widths are measured with the document's font info and encoded with
 * CoordinateCodec. Runs are joined or split by moving text between them, while the paragraph copy
 * and split steps only set levels from child counts. No per-span state is kept, so prepare and
 * unregister do nothing.
 */
package app.layout2;

import app.core.CoordinateCodec;

//Text segment operations
final class TextSegmentOps extends TextLayoutBase
{
    @Override
    final void prepare(Span s)
    {
    }

    // prepare keeps nothing per span, so there is nothing to drop.
    @Override
    final void unregister(Span s)
    {
    }

    @Override
    final int countChars(Span s)
    {
        return s.getText().length();
    }

    @Override
    final char charAt2(Span s, int i)
    {
        return s.getText().charAt(i);
    }

    // index: 文字の位置。
    @Override
    final int nextBreak(Span s, int index)
    {
        // The result is the encoded width of the one char at index.
        char ch = s.getText().charAt(index);
        // The advance of the character, measured as measureRange measures a range.
        return CoordinateCodec.encode(s.getDocument().getFontInfo().measureWidth(String.valueOf(ch)));
    }

    // テキストの幅を返す (layout units, thousandths of a point).
    @Override
    final int getWidth(TextRun4 segment)
    {
        return CoordinateCodec.encode(segment.getDocument().getFontInfo().measureWidth(segment.getText()));
    }

    // start から end (end を含む) までの範囲を測る。
    @Override
    final int measureRange(TextRun4 segment, int start, int end)
    {
        // Example: start 2 and end 4 take substring(2, 5), the three chars at 2, 3 and 4.
        String substring = segment.getText().substring(start, end - start + 1 + start);
        return CoordinateCodec.encode(segment.getDocument().getFontInfo().measureWidth(substring));
    }

    // seg1のテキストにseg2のテキストを連結する
    @Override
    final void appendRow(TextRun4 seg1, TextRun4 seg2)
    {
        seg1.setText(seg1.getText() + seg2.getText());
    }

    @Override
    final void insertRow(TextRun4 seg1, TextRun4 seg2, int trailCount)
    {
        String text = seg1.getText();
        // The first trailCount chars move to seg2 and seg1 keeps the rest: "abcdef" with 2 leaves
        // seg1 "cdef" and seg2 "ab". seg2's previous text is replaced, not joined.
        String head = text.substring(0, 0 + trailCount);
        seg1.setText(text.substring(trailCount, trailCount + (text.length() - trailCount)));
        seg2.setText(head);
    }

    @Override
    final void copyRow(ListLevelParagraph para1, ListLevelParagraph para2)
    {
        // The level becomes the sum of both paragraphs' child counts.
        para1.setLevel(para1.getChildCount() + para2.getChildCount());
    }

    @Override
    final void insertCopy(ListLevelParagraph cellSource, ListLevelParagraph cellNew, int offset)
    {
        // Splits the count at offset: a source with 5 children and offset 2 gets level 3, and the
        // new paragraph gets level 2.
        cellSource.setLevel(cellSource.getChildCount() - offset);
        cellNew.setLevel(offset);
    }
}
