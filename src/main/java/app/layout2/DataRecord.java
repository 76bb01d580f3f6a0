/*
 * Holds a record of a kind and three strings, read from a DataReader by parse and written to a
 * PrimitiveWriter by write. parse maps the segment type it reads to kind 2 (type 1) or kind 1
 * (types 2 and 3), and write maps kind 2 back to 1 and any other kind to 2.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class DataRecord
 {
  private String first;
  private String second;
  private String third;
  private int kind;
 
 
  DataRecord( int kind, String first, String second, String third )
   {
     this.kind = kind;
     this.first = first;
     this.second = second;
     this.third = third;
   }
 
 
  static DataRecord parse( DataReader reader )
   {
     // The leading int is read and discarded so that the reader sits on the segment type.
     reader.readInt();
 
     int segType = reader.readInt();
 
     int outKind = 0;
 
     switch( segType )
      {
        case 1:
            outKind = 2;
            break;
 
        case 2:
        case 3:
            outKind = 1;
            break;
 
        default:
            // Unknown segment types return null before any string is read, so callers must handle
            // null.
            return null;
      }
 
    String firstField = OleObjectHelper.readSizedString( reader );
    String secondField = "";
    String thirdField;
 
    if( outKind == 2 )
     {
       secondField = OleObjectHelper.readSizedString( reader );
       thirdField = OleObjectHelper.readSizedString( reader );
     }
    else
     {
       // Kind 1 records carry two ints where kind 2 has its second and third strings; they are
       // skipped and both fields are set to empty.
       reader.readInt();
       reader.readInt();
       thirdField = "";
     }
 
    DataRecord obj = new DataRecord( outKind, firstField, secondField, thirdField );
    return obj;
   }
 
 
  final String getFirst()
   {
     return first;
   }
 
 
  final int getKind()
   {
     return kind;
   }
 
 
  final String getThird()
   {
     return third;
   }
 
 
  final String getSecond()
   {
     return second;
   }
 
 
  final void write( PrimitiveWriter writer )
   {
     writer.writeLittleEndianInt(0x00000501);
     // A record parsed from type 3 has kind 1 and is written back as type 2.
     writer.writeLittleEndianInt(kind == 2 ? 1 : 2);
 
     OleObjectHelper.writeZeroTerminated(writer, first);
     OleObjectHelper.writeOptionalString(writer, second);
     OleObjectHelper.writeOptionalString(writer, third);
   }
 }
