/*
 * Reads and writes a form field record. The record is a PictureFormat header whose lcb gives its
 * total length, followed by a body of flags, two margins, strings and type-specific values held in
 * a ViewSettings2. readField and writeField handle the header on a shared stream, while fromBytes
 * and toBytes handle a bare body in a UTF-16LE buffer. Writing always emits the -1 marker layout;
 * reading accepts bodies with or without it.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.TextEncoding;

final class FormFieldCodec
{
  static ViewSettings2 readField(DataReader reader, int fieldType)
  {
    ViewSettings2 vs = new ViewSettings2();
    long startPosition = reader.getStream().getPosition();
    PictureFormat metaField = new PictureFormat(reader);
    // A header whose lcb equals cbHeader has no body, so null is returned.
    if (metaField.lcb == metaField.cbHeader)
      return null;

    // Below 192, the stream steps back over the two bytes just read before the body is parsed.
    if (fieldType<192)
      reader.getStream().setPosition(reader.getStream().getPosition()-2); 

    readFieldBody(reader,vs);
    // Seeks to start plus lcb whatever the body consumed, so unread trailing bytes are skipped.
    reader.getStream().setPosition(startPosition+metaField.lcb);
			
    return vs;
  }

  static ViewSettings2 fromBytes(byte[] source)
  {
    ViewSettings2 vs = new ViewSettings2();
    Buffer2 sliceForReader = new Buffer2(source);
    DataReader innerReader = new DataReader(sliceForReader,TextEncoding.utf16Le());
    readFieldBody(innerReader,vs);
    return vs;
  }

  /**
   * Gives the value shifted into bits 2-6 of the flags. 25 means unset, which readFieldBody skips
   * when reading back.
   */
  static int fieldTypeCode(ViewSettings2 field, int kind)
  { 
    switch (kind)
    {
      case 1:
	{
	  if (!field.containsKey(21010))
	    return 25;
	  else
	  {
	    if (field.isShowTitle())
	      return 1;
	    else
	      return 0;
	  }
	}
      case 2:
	{
	  if (!field.containsKey(21070))
	    return 25;
	  else
	    return field.getMaxZoom();
	}
      case 0:
	{
	  return 0;
	}
      default:
	throw new IllegalStateException("Unknown form field type.");
    }
  }

  static Buffer2 toBytes(FormTextField field)
  {
    Buffer2 target = new Buffer2();
    PrimitiveWriter innerWriter = new PrimitiveWriter(target,TextEncoding.utf16Le());
    writeFieldBody(field.getFieldData(),field.getFieldTypeCode(),innerWriter);
    return target;
  }

  static void writeField(FormTextField data, PrimitiveWriter writer)
  {
    long startPosition = writer.getStream().getPosition();
    PictureFormat metaField = new PictureFormat();
    metaField.write(writer);			//	Will be re-written
    writeFieldBody(data.getFieldData(),data.getFieldTypeCode(),writer);
    long endPosition = writer.getStream().getPosition();
    // lcb counts header and body together, since startPosition is taken before the placeholder
    // header is written.
    metaField.lcb=(int)(endPosition - startPosition);
    writer.getStream().seek(startPosition, 0);		//	Rewrite Field
    metaField.write(writer);
    writer.getStream().seek(endPosition, 0);
  }

  //
  //	Helpers
  //

  private static void readFieldBody(DataReader innerReader, ViewSettings2 vs)
  {
    // A leading int of -1 marks the layout this class writes. Otherwise the four bytes are rewound
    // so they are read as flags.
    boolean isOffice2010Field = ((int)innerReader.readInt()&0xFFFFFFFFl)==0xFFFFFFFFl;
    if (!isOffice2010Field)
      innerReader.getStream().seek(-4,1);		//	Rewind the four bytes just read
    
    int flags = (int)innerReader.readShort()&0xFFFF;
    int fieldType = (flags&0x0003);
    // Type 3 returns here with nothing set on vs; in readField the final seek still moves the
    // stream to the record end.
    if (fieldType>2)
      return;
						//	Other control types are not handled
    int windowSize = ((flags&0x007C)>>2);
    switch (fieldType)
    {
      case 2:
	if (windowSize!=25)
	  vs.setMaxZoom(windowSize);
	break;
      case 1:
	if (windowSize!=25)
	  vs.setShowTitle((windowSize!=0));

	break;
}

    // Bits: 7 visible, 8 compact, 9 set means not labelled, 10 set means not filled, 11-13 icon
    // size, 14 enabled, 15 style data follows.
    vs.setVisible((flags&0x0080)!=0);
    vs.setCompact((flags&0x0100)!=0);
    vs.setLabelled((flags&0x0200)==0);
    vs.setFilled((flags&0x0400)==0);
    vs.setIconSize((flags&0x3800)>>11);
    vs.setEnabled((flags&0x4000)!=0);
    boolean hasStyleData = ((flags&0x8000)!=0);

    vs.setBottomMargin((int) innerReader.readShort()&0xFFFF);
    vs.setTopMargin((int) innerReader.readShort()&0xFFFF);
    // Only the unmarked layout carries this extra short after the margins.
    if (!isOffice2010Field)
      innerReader.readShort();			//	Ignore

    vs.setLink(CommentReader.readString(innerReader,isOffice2010Field,true));

    switch (fieldType) 
    {
      case 0:
	{
	  String caption = CommentReader.readString(innerReader,isOffice2010Field,true);
 	  // The caption is always read to keep the stream aligned, but it is kept only when the window
 	  // size is not 25.
 	  if (windowSize!=25)
	    vs.setCaption(caption);
	}
	break;
      case 1:
	vs.setShowSubtitle((innerReader.readShort()!=0));
	break;
      case 2:
	vs.setMinZoom((int) innerReader.readShort()&0xFFFF);
	break;
      default:
	throw new IllegalStateException("Unsupported form field type."); 
    }
    vs.setTag(CommentReader.readString(innerReader,isOffice2010Field,true));
    vs.setDescription(CommentReader.readString(innerReader,isOffice2010Field,true));
    vs.setNote(CommentReader.readString(innerReader,isOffice2010Field,true));
    vs.setTitle(CommentReader.readString(innerReader,isOffice2010Field,true));
    vs.setSubtitle(CommentReader.readString(innerReader,isOffice2010Field,true));
    if (fieldType==2)
    {
      if (hasStyleData)
      {
	// With the marker, this short and the dword count match what writeFieldBody emits: a -1 short,
	// then an int count.
	innerReader.readUShort();	
	int itemNumber;
	if (!isOffice2010Field)
	{
	  itemNumber=innerReader.readUShort();
	  innerReader.readUShort();
	  innerReader.readUShort();
	  innerReader.readUShort();
	  innerReader.skip(itemNumber*2);
	}
	else
	  itemNumber=innerReader.readDword();

	// Lists longer than 25 items are not read into the style list.
	if (itemNumber<=25)
	{
	  for (int i=0;i<itemNumber;i++)
	  {
	    vs.getStyle().add(CommentReader.readString(innerReader, isOffice2010Field, false));
	  }
	}
      }
    }
  }

  private static void writeFieldBody(ViewSettings2 vs, int fieldType, PrimitiveWriter writer)
  {
    // The -1 marker is always written, so these bodies read back through the marked branch with no
    // extra short after the margins.
    writer.writeInt(-1);
    int fieldFlags = fieldType;
    fieldFlags |= 0;
    // For example, kind 1 with key 21010 present and showTitle true gives code 1, so the flags
    // start at 1 | 1<<2 = 5; visible then adds 0x80 for 0x85.
    fieldFlags |= (fieldTypeCode(vs, fieldType) << 2);
    fieldFlags |= (vs.isVisible() ?		0x0080 : 0);
    fieldFlags |= (vs.isCompact() ?		0x0100 : 0);
    fieldFlags |= (!vs.isLabelled() ?		0x0200 : 0);
    // The filled bit is written only for kind 1 and the icon size only for kind 0; every kind 2
    // field sets bit 15.
    if (fieldType == 1)
    {
      fieldFlags |= (!vs.isFilled() ? 		0x0400 : 0);
    }
    if (fieldType == 0)
      fieldFlags |= (vs.getIconSize() << 11);

    fieldFlags |= (vs.isEnabled() ?		0x4000 : 0);
    fieldFlags |= (fieldType == 2 ? 		0x8000 : 0);
    
    writer.writeShort((short)fieldFlags);
 
    int v = vs.getBottomMargin();
    writer.writeShort((short)v);
    v = vs.getTopMargin();
    writer.writeShort((short)v);
    StringWriter.writeString(vs.getLink(),0x14,writer,true,true);
    switch (fieldType) 
    {
      case 0:
	{
	  String s;
	  // Icon sizes 3 and 4 write an empty caption, sizes 0-2 and 5 write the caption, and anything
	  // else throws.
	  switch(vs.getIconSize())
	  {
	    case 0:
	    case 1:
	    case 2:
	      s = vs.getCaption();
	      break;
	    case 3:
	    case 4:
	      s = "";
	      break;
	    case 5:
	      s = vs.getCaption();
	      break;
	    default:
	      throw new IllegalStateException("Unknown text input type.");
	  }
	  StringWriter.writeString(s,255,writer, true,true);
	}
	break;
      case 1:
	{
	  v = (vs.isShowSubtitle() ?	1 : 0);
	  writer.writeShort((short)v);
	}
	break;
      case 2:
	{
	  v = vs.getMinZoom();
	  writer.writeShort((short)v);
	}
	break;
      default:
	throw new IllegalStateException("Unknown form field type."); 
    }
    StringWriter.writeString(vs.getTag(),0x40,writer,true,true);
    StringWriter.writeString(vs.getDescription(),0xFF,writer,true,true);
    StringWriter.writeString(vs.getNote(),0x8A,writer,true,true);
    StringWriter.writeString(vs.getTitle(),0x20,writer,true,true);
    StringWriter.writeString(vs.getSubtitle(),0x20,writer,true,true);
    if (fieldType==2)
    {	
      // Mirrors the marked read path: a -1 short, an int count, then each style string.
      writer.writeShort((short)-1);
      writer.writeInt(vs.getStyle().getCount());
      for (int i=0;i<vs.getStyle().getCount();i++)
      {
	StringWriter.writeString(vs.getStyle().get(i),Integer.MAX_VALUE,writer,true,false);
      }
    }
  }

  private FormFieldCodec()
  {
    super();
  }
}
