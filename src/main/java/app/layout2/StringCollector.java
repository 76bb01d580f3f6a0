/*
 * Read-only record codec that fills a string list while decoding; writing and counting throw. Each
 * entry reads an unsigned count byte, 0 to 255, and appends the given encoding string that many
 * times.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class StringCollector extends RecordCodec
{
  private ArrayList<String> strings = new ArrayList<String>();

  @Override
  protected final void writeContent(PrimitiveWriter output)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected final int getHeaderSize()
  {
    return 1;
  }

  @Override
  protected final int getCount()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected final void onEntry(String encoding, DataReader x)
  {
    int len = (x.readByte() & 0xff);

    for (int i = 0; i < len; i++)
    {
      Lists.addAndGetIndex(strings, encoding);
    }
  }

  /**
   * Returns "" for an index at or past the end of the list instead of throwing.
   */
  final String getString(int k)
  {
    if (k < strings.size())
    {
      return strings.get(k);
    }
    return "";
  }
}
