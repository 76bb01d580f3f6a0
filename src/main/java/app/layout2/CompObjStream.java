package app.layout2;

import app.core.ByteReader;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.StringUtils3;

final class CompObjStream extends PartWriter
{
	private String userType;
	private String userName;
	private OperandSpec progId;
	private ByteReader codePage;
	private String altName;

	CompObjStream()
	{
		this.codePage = ByteReader.EMPTY;
	}
	
	private CompObjStream(DataReader reader)
	{
		this.codePage = ByteReader.EMPTY;

		reader.readInt();
		reader.readInt();
		reader.readBytes(4);
		this.codePage = new ByteReader(reader.readBytes(16));
		this.userType = OleObjectHelper.readSizedString(reader);
		this.progId = OperandSpec.fromArgument(reader, false);
		this.userName = OleObjectHelper.readSizedString(reader);
		
		// parse extended data
		
		if (StreamUtil.hasRemaining(reader, 4))
		{
			int marker = reader.readInt();
			if (marker == 0x71B239F4)
			{
				CommentReader.readString(reader);
				OperandSpec.fromArgument(reader, true);
				this.altName = CommentReader.readString(reader);
			}
		}
	}

	/** 
	 Parse CompObj structure from OLE Compound Document
	 
	 @param ole OLE compound document
	 @return CompObj instance or null, if a Component Object stream is missing or cannot be read
	*/
	static CompObjStream read(StorageDirectory ole)
	{
		try
		{
			if (ole.hasStream("\u0001CompObj"))
			{
				return new CompObjStream(new DataReader(ole.openStream("\u0001CompObj")));
			}
		}
		catch(Exception ex)
		{
		}
		
		return null;
	}
	
	@Override
	protected final String partName()
	{
		return "\u0001CompObj";
	}

	@Override
	protected final void writeBody(PrimitiveWriter writer)
	{
	    writer.writeInt(0xFFFE0001); // reserved
	    writer.writeLittleEndianInt(0x00000A03); // OleStreamVersion
	    writer.writeInt(0xFFFFFFFF); // OleSystemID
	    writer.writeBytes(this.codePage.toByteArray()); // OleTargetReserved

	    OleObjectHelper.writeOptionalString(writer, this.userType); // OleUserType

		OperandSpec data = (this.progId == null ? new OperandSpec("") : progId);
		data.writeOperand(writer);  // OleProgID

		OleObjectHelper.writeOptionalString(writer, userName); // OleName

	    writer.writeLittleEndianInt(0x71B239F4); // marker
	    writer.writeLittleEndianInt(0x00000000); // Reserved1
	    writer.writeLittleEndianInt(0x00000000); // ExtOleClassName
	    writer.writeLittleEndianInt(0x00000000); // ExtOleUserName
	}
	
	final String getDisplayName()
	{
		if (StringUtils3.isNotEmpty(userName))
		{
			return userName;
		}
		else
		{
			return altName;
		}
	}
	
	final void setUserName(String value)
	{
		userName = value;
	}
	
	final ByteReader getCodePage()
	{
		return codePage;
	}
	
	final void setUserType(String value)
	{
		userType = value;
	}
	
	final void setCodePage(ByteReader value)
	{
		codePage = value;
	}
	
	final void setProgId(OperandSpec value)
	{
		progId = value;
	}
}
