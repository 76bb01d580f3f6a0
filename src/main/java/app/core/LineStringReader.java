/*
 * Reads chars and lines from a fixed string through one shared read position. read consumes a
 * char, while peek and getId look at it without consuming. getLabel consumes one line, and getName
 * consumes all the rest. At the end the char methods give -1, getLabel gives null and getName
 * gives an empty string. doRun drops the string, after which every accessor throws
 * IllegalStateException.
 */
package app.core;

import java.util.Objects;

public final class LineStringReader extends AbstractAction
{
  private int readPos;
  private int length;
  private String text;

  public final int read()
  {
    if (text == null)
    {
      throw new IllegalStateException("StringReader Closed");
    }
    if (readPos == length)
    {
      return -1;
    }
    return text.charAt(readPos++);
  }

  /**
   * The next character without consuming it; -1 at the end.
   */
  public final int peek()
  {
    if (text == null)
    {
      throw new IllegalStateException("StringReader Closed");
    }
    if (readPos == length)
    {
      return -1;
    }
    return text.charAt(readPos);
  }

  public LineStringReader(String s)
  {
    Objects.requireNonNull(s, "s");
    text = s;
    length = s.length();
  }

  @Override
  public final String getLabel()
  {
    if (text == null)
    {
      throw new IllegalStateException("StringReader Closed");
    }
    int num = readPos;
    int lineEnd;
    int total;

    // A line ends at \r, \n or \r\n; the terminator is consumed but not returned. For "a\r\nb" the
    // calls give "a", then "b", then null.
    while (true)
    {
      total = length;
      if (num >= total)
      {
        break;
      }
      char val = text.charAt(num);
      if (val != '\r' && val != '\n')
      {
        ++num;
      } else
      {
        String res = text.substring(readPos, num);
        readPos = ++num;
        if (val == '\r' && num < total && text.charAt(num) == '\n')
        {
          readPos += 1;
        }
        return res;
      }
    }
    lineEnd = num;
    // Text after the last terminator is returned as a final line; at the end null is returned.
    if (lineEnd > readPos)
    {
      String value = text.substring(readPos, lineEnd - readPos + readPos);
      readPos = lineEnd;
      return value;
    }
    return null;
  }

  @Override
  public final int getId()
  {
    // Same result as peek.
    if (text == null)
    {
      throw new IllegalStateException("StringReader Closed");
    }
    if (readPos == length)
    {
      return -1;
    }
    return text.charAt(readPos);
  }

  @Override
  protected final void doRun()
  {
    // Closes the reader; clearing text is what makes later calls throw.
    text = null;
    readPos = 0;
    length = 0;
  }

  @Override
  public final String getName()
  {
    if (text == null)
    {
      throw new IllegalStateException("StringReader Closed");
    }
    String str = text;
    // Returns the unread rest and moves to the end, so a second call returns an empty string.
    if (readPos != 0)
    {
      str = str.substring(readPos, length);
    }
    readPos = length;
    return str;
  }
}
