/*
 * A 0xF012 record holding two ids plus a text segment's start index, end index, x and width. It is
 * read and written as six ints and can be turned back into a TextSegment.
 */
package app.layout2;

import app.core.DataReader;

final class RegionRecord extends Action
{
    int first;
    int second;

    int startIndex;

    int endIndex;

    int x;

    int width;

    RegionRecord()
    {
        super(0xF012, 1);
    }

    /**
     * With a null scope, both indices become 0 and x and width become -1.
     */
    RegionRecord(int idLeft, int idRight, TextSegment scope)
    {
        this();
        this.first = idLeft;
        this.second = idRight;

        int scopeWidth;

        if (scope != null)
        {
            this.startIndex = scope.startIndex;
            this.endIndex = scope.endIndex;
            this.x = scope.x;
            scopeWidth = scope.width;
        }
        else
        {
            this.startIndex = 0;
            this.endIndex = 0;

            scopeWidth = -1;
            this.x = -1;
        }

        this.width = scopeWidth;
    }

    @Override
    protected final void readBody(DataReader view)
    {
        // The stream order is first, startIndex, endIndex, second, x, width, not the field order.
        // writeBody uses the same sequence, so a written record reads back unchanged.
        this.first = view.readInt();
        this.startIndex = view.readInt();
        this.endIndex = view.readInt();
        this.second = view.readInt();

        this.x = view.readInt();
        this.width = view.readInt();
    }

    @Override
    protected final void writeBody(SpanWriter view)
    {
        view.writeInt(this.first);

        view.writeInt(this.startIndex);
        view.writeInt(this.endIndex);
        view.writeInt(this.second);

        view.writeInt(this.x);
        view.writeInt(this.width);
    }


    /**
     * Builds a new TextSegment on each call from the four stored segment fields.
     */
    final TextSegment toRange()
    {
        return new TextSegment(this.startIndex, this.endIndex, this.x, this.width);
    }
}
