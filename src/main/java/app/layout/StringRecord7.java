/*
 * Builds a record with sid 0x0232 whose data holds the given string written from offset 0, sized
 * at 4 bytes plus two per character.
 */
package app.layout;

class StringRecord7 extends BaseRecord
{
    StringRecord7(String city)
    {
        sid = 0x0232;
        data = new byte[4 + (city.length() * 2)];
        ByteWriter.writeString(data, 0, city);
    }

}
