/*
 * Walks opcode-tagged records from a SectionReader and stores their contents in the Column given
 * at construction. parseBody must run first, as it sets the reader and symbol map the helpers use;
 * it dispatches until opcode 588. Code and method body sections loop the same way until 587 and
 * 364, then skip one more byte. Unknown opcodes are skipped by their length.
 */
package app.layout;

import app.text.codec.ByteEncoder;

import java.util.HashMap;

/**
 * Parses method body records from a stream of records.
 *
 */
class MethodBodyParser
{
  private Column classWriter;
  private SectionReader reader;
  private int opcode;
  private int lastOpcode;
  private byte[] buffer;
  private HashMap symbols;

  MethodBodyParser(ParseContext2 ctx, Column cw)
  {
    classWriter = cw;
  }

  /**
   * Adds a name record named by the first data block to the column, then fills its data, code size
   * and number from sub-records until opcode 587.
   */
  private void parseCode()
  {
    buffer = reader.readData();
    DefinedNameRecord mb = new DefinedNameRecord(classWriter);
    mb.setName(StringDecoder.readString(buffer, 0));
    ListUtil.add(classWriter.getNameRecords(), mb);
  
    outerloop:
    while (true) 
    {
      opcode = reader.readOpcode();
      switch(opcode)
      {
      case 587:
        break outerloop;
      case 585:
        buffer = reader.readData();
        // Data of 4 bytes or fewer is ignored; longer data goes into a new array set on the
        // record.
        if (buffer.length > 4)
        {
          int len = buffer.length;
          byte[] ci = new byte[len];
          mb.setData(ci);
          System.arraycopy(buffer, 0, mb.getData(), 0, len);
        }
        break;
      case 586:
        buffer = reader.readData();
        // For version 4 only the low five bits of the unsigned short count, e.g. 0x0123 gives 3;
        // other versions keep the signed short as read.
        int codeSize = classWriter.getVersion() == 4 ? (ByteEncoder.readShort(buffer, 0)&0xffff)&0x1f :
          ByteEncoder.readShort(buffer, 0);
        mb.setCodeSize(codeSize);
        int num = ByteEncoder.readInt(buffer, 2);
        mb.setNumber(num);
        break;
      default: 
        lastOpcode = reader.readLength();
        reader.skip(lastOpcode);
      }
    }
    reader.skip(1);
  }
  
  private void parseStringTable()
  {
    int num;
    
    buffer = reader.readData();
    num = ByteEncoder.readInt(buffer, 0);
    // Rejects a negative count or one above the bytes left after the 4-byte count before sizing
    // the array.
    if (num < 0 || num > buffer.length - 4)
      throw new IllegalArgumentException("Invalid string table size: " + num);
    String[] strs = new String[num];

    int offset = 4;
    for (int i=0; i < num; i++)
    {
      // readPrefixedString moves offs[0] past each string, and offset carries that position into
      // the next iteration.
      int[] offs = new int[1];
      offs[0] = offset;
      strs[i] = StringDecoder.readPrefixedString(buffer, offs);
      offset = offs[0];
    }
    classWriter.setStringTable(strs);
  }

  /**
   * The first int selects the entries and bit 0 of byte 4 sets their public flag; 366 records then
   * choose the block that following constant records fill.
   */
  private void parseMethodBody()
  {
    buffer = reader.readData();
    int num = ByteEncoder.readInt(buffer, 0);
    boolean pub = (buffer[4]&0xff&1) != 0;
    SortedEntries des = classWriter.getEntries(num);
    des.isPublic = pub;
    RecordBlock detail = null;

    outerloop:
    while (true)
    {
      opcode = reader.readOpcode();
      switch(opcode)
      {
      case 368:
        parseNumberConst(detail);
        break;
      case 369:
        parseBooleanConst(detail);
        break;
      case 370:
        parseByteConst(detail);
        break;
      case 371:
        parseStringConst(detail);
        break;
      case 366:
        buffer = reader.readData();
        num = ByteEncoder.readInt(buffer, 0);
        detail = des.getBlock(num);
        break;
      case 364:
        break outerloop;
      case 367:
        parseSourceFile(detail);
        break;
      default:
        lastOpcode = reader.readLength();
        reader.skip(lastOpcode);
      }
    }
    reader.skip(1);
  }

  /**
   * Each constant parser stores an index from the first int and a kind code: 0 here, 1 number, 2
   * string, 3 byte, 4 boolean.
   */
  private void parseSourceFile(RecordBlock detail)
  {
    buffer = reader.readData();
    int num = ByteEncoder.readInt(buffer, 0);
    detail.putValue(num, 0, null);
  }

  private void parseNumberConst(RecordBlock detail)
  {
    buffer = reader.readData();
    int num = ByteEncoder.readInt(buffer, 0);

    detail.putValue(num, 1, Double.valueOf(ByteEncoder.readChar(buffer, 4)));
  }

  private void  parseStringConst(RecordBlock detail)
  {
    buffer = reader.readData();
    int num = ByteEncoder.readInt(buffer, 0);
    String str = StringDecoder.readString(buffer, 4);
    // A null string leaves the block unchanged.
    if (str == null)
	return;
    detail.putValue(num, 2, str);
  }

  private void parseBooleanConst(RecordBlock detail)
  {
    buffer = reader.readData();
    int num = ByteEncoder.readInt(buffer, 0);
    boolean bv = (buffer[4] == 1);

    detail.putValue(num, 4, bv ? Boolean.TRUE : Boolean.FALSE);
  }

  private void parseByteConst(RecordBlock detail)
  {
    buffer = reader.readData();
    int num = ByteEncoder.readInt(buffer, 0);
    byte b = buffer[4];

    detail.putValue(num, 3, Byte.valueOf(b));
  }

  /**
   * Reads two prefixed strings starting at offset 2 and acts on byte 0: 0 and 2 look up the first
   * name in the symbol map and encode its target path, while 1 stores both names as given, setting
   * symbol kinds 0, 3 and 4 respectively; other values do nothing.
   */
  private void parseSymbolPair()
  {
    buffer = reader.readData();
    int[] offs = new int[1];
    offs[0] = 2;
    String fname = StringDecoder.readPrefixedString(buffer, offs);
    offs[0] = offs[0];
    String toname = StringDecoder.readPrefixedString(buffer, offs);
    switch (buffer[0])
    {
    case 0:
    {
      classWriter.setSymbolKind(0);
      Relationship ae = (Relationship)symbols.get(fname);
      String cname = PathEncoder.encode(ae.target);
      classWriter.setMethodSymbol(cname, ae.kind);
      break;
    }
    case 1:
    {
      classWriter.setSymbolKind(3);
      classWriter.setSymbolPair(fname, toname);
      break;
    }
    case 2:
    {
      classWriter.setSymbolKind(4);
      Relationship ae = (Relationship)symbols.get(fname);
      String cname = PathEncoder.encode(ae.target);
      classWriter.setSymbolPair(toname, cname);
      break;
    }
    }
  }

  void parseBody(SectionReader reader, HashMap symbols)
  {
    this.reader = reader;
    this.symbols = symbols;
    outerloop:
    while (true) 
    {
      opcode = this.reader.readOpcode();
      switch (opcode)
      {
      case 360:
        parseSymbolPair();
        break;
      case 588: 
        break outerloop;
      case 363:
        parseMethodBody();
        break;
      case 359:
        parseStringTable();
        break;
      case 577:
        parseCode();
        break;
      default:
        lastOpcode = this.reader.readLength();
        this.reader.skip(lastOpcode);
      }
    }
  }
}
