/*
 * Loads a binary list of records into up to seven int-keyed string tables and answers lookups by
 * table index and key.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.IntKeyDictionary;
import app.core.TextEncoding;

final class LookupTable {
  private Object[] buckets;

  LookupTable(byte[] data) {
    buckets = new Object[bucketCount];
    DataReader reader = new DataReader(new Buffer2(data));
    // The leading int divided by 6 gives the number of records the loop reads.
    int count = reader.readInt() / 6;
    int loadKey = Integer.MAX_VALUE;
    int index = 0;
    for (int i = 0; i < count; i++) {
      skipAndReadInt(reader);
      int paramKey = skipAndReadInt(reader);
      int langType = skipAndReadInt(reader);
      skipAndReadInt(reader);
      String value = readString(reader);
      readString(reader);
      // Only records with langType 0 are stored; a key not above the previous stored key starts
      // the next table, so keys 1, 5, 3 put 1 and 5 in table 0 and 3 in table 1.
      if (langType == 0) {
        if (paramKey >= loadKey) {
          index++;
        }
        IntKeyDictionary table = (IntKeyDictionary) buckets[index];
        if (table == null) {
          table = new IntKeyDictionary<String>();
          buckets[index] = table;
        }
        table.add(paramKey, value);
        loadKey = paramKey;
      }
    }
  }

  private static String readString(DataReader reader) {
    reader.skip();
    reader.skip();
    int length = reader.readInt();
    byte[] bytes = reader.readBytes(length * 2);
    // An odd length also skips two padding bytes, so length 3 consumes 6 + 2 = 8 bytes.
    if (length % 2 != 0) {
      reader.getStream().seek(reader.getStream().getPosition() + 2L);
    }
    // The final two bytes read are left out of the decoded text.
    return TextEncoding.utf16Le().decode(bytes, 0, bytes.length - 2);
  }

  private static int skipAndReadInt(DataReader reader) {
    reader.skip();
    reader.skip();
    return reader.readInt();
  }

  final String lookup(int bucket, int font) {
    IntKeyDictionary table = (IntKeyDictionary) buckets[bucket];
    if (table != null) {
      return (String) table.get(font);
    }
    return null;
  }

  /**
   * Static, so it already holds 7 when the constructor runs, even though it is declared last.
   */
  private static int bucketCount = 7;
}
