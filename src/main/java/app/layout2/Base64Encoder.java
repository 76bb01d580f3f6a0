/*
 * Writes bytes from a ByteSink2 source to a TextSink in two ways. encodeStream passes the bytes
 * through Base64Codec2 in 57-byte blocks, carries any tail over to the next read, and encodes the
 * last tail at the end. encodeWrapped passes printable bytes through and writes other bytes as '='
 * plus two hex digits. It keeps each output line within 76 columns by ending it early with a lone
 * '='. Both methods use the same source buffer, and encodeWrapped also uses the character buffer
 * and column, so calls on one instance must not interleave.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Base64Codec2;
import app.core.ByteSink2;
import app.core.StringUtils3;
import app.core.TextSink;

final class Base64Encoder
{
    /**
     * Number of characters buffered in encodedChars for the current line; every flush resets it to
     * 0.
     */
    private int column;
    private TextSink out;
    /**
     * Sized 4152 so a 4096-byte read can land after up to 56 leftover bytes from encodeStream (56
     * + 4096 = 4152).
     */
    private byte[] sourceBytes;
    private char[] encodedChars;

    Base64Encoder(TextSink value)
    {
        out = value;
        sourceBytes = new byte[4152];
        encodedChars = new char[78];
    }

    private void flushLine()
    {
        out.write(encodedChars, 0, column);
        column = 0;
    }

    /**
     * Ends the current line early: a trailing '=' marks the break, then the buffered characters go
     * to the sink and the column restarts at 0.
     */
    private void writePadding()
    {
        encodedChars[column++] = '=';
        flushBuffer();
    }

    private void flushBuffer()
    {
        out.writeChars(encodedChars, column);
        column = 0;
    }

    private void writeChar(byte value)
    {
        encodedChars[column++] = (char) (value & 0xff);
    }

    /**
     * Takes three columns: '=' and the two hex digits StringUtils3 gives for the byte.
     */
    private void writeEscaped(byte value)
    {
        encodedChars[column++] = '=';
        char[] hex = StringUtils3.toHexChars(value);

        encodedChars[column++] = hex[0];
        encodedChars[column++] = hex[1];
    }

    final void encodeStream(ByteSink2 input)
    {
        int total = 0;
        int read;

        while (true)
        {
            read = input.read(
            	sourceBytes, 
                total, 
                4096
            );

            // A read of 0 means the source is exhausted; only then is the leftover tail encoded.
            if (read == 0) break;

            total += read;

            // Encode whole 57-byte blocks, keep the rest for the next read
            int lines = total / 57;

            // With Base64, 57 bytes give exactly 76 characters and no padding, so only the final
            // tail can end in '='. Example: total 130 gives two blocks, 114 bytes are written and
            // 16 stay.
            if (lines != 0)
            {
                int offset = 0;
                // The do-while runs lines times, with next counting from lines-1 down to 0.
                int next = --lines;
                if (next >= 0) do
                {
                    String encoded = Base64Codec2.encodeToString(
                    	sourceBytes,
                        offset, 
                        57, false);
                    out.writeString(encoded);
                    offset += 57;
                }
                while (--next >= 0);
                // Moves the unencoded tail to index 0 so the next read appends right after it.
                total -= offset;
                ArrayUtils.arrayCopyConverting(sourceBytes, offset, sourceBytes, 0, total);
            }

        }

        if (total > 0)
        {
            String encoded = Base64Codec2.encodeToString(sourceBytes, 0, total, false);
            out.writeString(encoded);
        }
    }

    final void encodeWrapped(ByteSink2 input)
    {
        int bufferIndex = 0;

        int nextRead = input.read(
        	sourceBytes, 
            bufferIndex, 
            4096
        );

        // Empty input writes nothing, not even a flush.
        if (nextRead == 0) return;

        column = 0;
        int index = 0;
        // Looks one byte ahead: current is the byte being written and sourceBytes[index] the next
        // one; current lives in a local, so refilling the buffer does not lose it.
        byte current = sourceBytes[0];
        index++;
        boolean firstReadDone = true;

        while (true)
        {
            if (index >= nextRead)
            {
                // Once the end-of-input sentinel has served as lookahead, the loop stops without
                // writing it.
                if (!firstReadDone) break;

                nextRead = input.read(
                	sourceBytes, 
                    bufferIndex, 
                    4096
                );

                if (nextRead == 0)
                {
                    // A lone '\r' becomes the final lookahead, so the last real byte is handled as
                    // if a carriage return followed: trailing space or tab is escaped and no soft
                    // break is put before it.
                    sourceBytes[0] = '\r';
                    nextRead = 1;
                    index = 0;
                    firstReadDone = false;
                    continue;
                }

                index = 0;
                continue;
            }

            byte next = sourceBytes[index];
            // Columns left on the 76-column line before current is written.
            int gap = 76 - column;
            int unsigned = current & 0xff;

            if (unsigned > 32 && current != '=' && unsigned < 127)
            {
                // A printable byte takes one column; with one or none left a soft break comes
                // first, unless a carriage return follows.
                if (gap > 1 || (next & 0xff) == 13)
                {
                }
                else
                {
                    writePadding();
                }
                writeChar(current);
                current = next;
                index++;
                continue;
            }

            if (unsigned == 13)
            {
                writeChar(current);
                current = next;
                index++;
                continue;
            }

            // A line feed is written and the whole line goes out through flushLine, which resets
            // the column; a carriage return just before is written as is.
            if (unsigned == 10)
            {
                writeChar(current);
                flushLine();
                current = next;
                index++;
                continue;
            }

            if (unsigned == 32 || unsigned == '\t')
            {
                int lineGap = gap;

                // Space or tab right before a carriage return is escaped; the escape needs three
                // columns, so a soft break comes first when fewer remain.
                if ((next & 0xff) == 13)
                {
                    if (lineGap < 3)
                    {
                        writePadding();
                    }
                    writeEscaped(current);
                }
                else
                {
                    // Elsewhere a space or tab is written as is; with two columns left a soft
                    // break follows it, with one left the break comes first. Example: column 74
                    // gives gap 2, the space fills index 74 and '=' index 75.
                    switch (lineGap)
                    {
                        default:
                            writeChar(current);
                            break;

                        case 2:
                            writeChar(current);
                            writePadding();
                            break;

                        case 1:
                            writePadding();
                            writeChar(current);
                            break;
                    }

                }

                current = next;
                index++;
                continue;
            }

            // Any other byte is escaped in three columns, and needs one more for a later '='
            // unless a carriage return follows. Example: column 73 gives gap 3; followed by '\r'
            // the escape fills the line to exactly 76.
            if (gap < 3 || (gap == 3 && (next & 0xff) != 13))
            {
                writePadding();
            }
            writeEscaped(current);
            current = next;
            index++;
        }

        // Flushes a final line that did not end with a line feed.
        if (column != 0)
        {
            flushBuffer();
        }
    }
}
