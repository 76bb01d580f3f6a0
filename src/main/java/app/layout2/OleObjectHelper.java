/*
 * Builds and reads OLE storage pieces. Each built storage directory holds a class id, an OLE
 * stream record, the content, and for packages also object-info flags and a CompObj record.
 * Separately, the class patches a flag byte in a binary record stream and strips hidden visibility
 * from a package's relationships. It also reads and writes length-prefixed, zero-terminated
 * strings in code page 1251 and maps control type indices and program ids to names and MIME types.
 * Icon tables are loaded lazily from resources under per-table locks that are created during class
 * initialization.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.Buffer2;
import app.core.CalendarDate;
import app.core.ChildList;
import app.core.DataReader;
import app.core.FlagMerger;
import app.core.FontLoader;
import app.core.OpcPackage2;
import app.core.OpcPart;
import app.core.PrimitiveWriter;
import app.core.SequenceConstants;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TextReader;
import app.core.MimeWriter;
import java.util.HashMap;

final class OleObjectHelper
{
	static ChildList<byte[]> getOleIcons()
	{
		if (oleIcons == null)
		{
			// The field is checked again inside the lock, so only the first caller loads the
			// resources. The volatile field lets later readers skip the lock.
			synchronized (oleLock)
			{
				if (oleIcons == null)
				{
					ChildList<byte[]> icons = new ChildList<byte[]>();
					// One .ico resource is loaded for each key of extensionNames, so this table
					// and extensionNames share the same keys.
					for (String extension: extensionNames.keySet())
						icons.put(extension, StreamUtil.toBytes(FontLoader.loadStreamFor(StringUtils2.format("Aspose.Words.Resources.OleIcons.{0}.ico", extension), Document.class)));
					// The field is assigned only after every entry is loaded, so other threads
					// never see a partly filled table.
					oleIcons = icons;
				}
			}
		}

		return oleIcons;
	}

	private static volatile ChildList<byte[]> oleIcons;

	static ChildList<byte[]> getPackagerIcons()
	{
		if (packagerIcons == null)
		{
			synchronized (packagerLock)
			{
				if (packagerIcons == null)
				{
					// This uses the same lazy, locked pattern as getOleIcons, with four fixed
					// resources in different image formats.
					ChildList<byte[]> icons = new ChildList<byte[]>();
					icons.put("packager", StreamUtil.toBytes(FontLoader.loadStreamFor("Aspose.Words.Resources.OleIcons.packager.emf", Document.class)));
					icons.put("normal", StreamUtil.toBytes(FontLoader.loadStreamFor("Aspose.Words.Resources.OleIcons.normal.png", Document.class)));
					icons.put("RadioChecked", StreamUtil.toBytes(FontLoader.loadStreamFor("Aspose.Words.Resources.OleIcons.RadioChecked.wmf", Document.class)));
					icons.put("RadioUnchecked", StreamUtil.toBytes(FontLoader.loadStreamFor("Aspose.Words.Resources.OleIcons.RadioUnchecked.wmf", Document.class)));
					packagerIcons = icons;
				}
			}
		}

		return packagerIcons;
	}

	private static volatile ChildList<byte[]> packagerIcons;

	private static StorageDirectory createOle(String guid, ByteSink2 oleStream, String fileName, boolean canUpdate)
	{
		// The guid is normalized into the class id. The storage gets the content stream under
		// fileName, object-info flags, and a CompObj record with the raw guid as user name, the
		// class id, and an empty user type.
		String clsId = BaseBorder.normalize(guid);
		StorageDirectory returnValue = buildOleEntry(oleStream, fileName, clsId);
		applyFlags(returnValue, canUpdate, false);
		addPackageInfo(returnValue, clsId, guid, "");
		return returnValue;
	}

	static StorageDirectory createPackage(String guid, EmbeddedPart2 amc, boolean canUpdate)
	{
		return createOle(guid, amc.getPart(), "Package", canUpdate);
	}

	private static StorageDirectory buildOleEntry(ByteSink2 source, String streamName, String clsId)
	{
		// The directory's class id comes from the normalized id. The OLE stream record is written
		// before the content stream is added.
		StorageDirectory returnValue = new StorageDirectory(new ByteReader(clsId));
		OleStreamRecord oleStream = new OleStreamRecord(1);
		oleStream.writeTo(returnValue);
		Buffer2 contentStream = new Buffer2();
		// The copy starts at the source's current position. createEmbeddedOdf rewinds first, while
		// createPackage passes the part as it stands.
		StreamUtil.copy(source, contentStream);
		returnValue.addStream(streamName, contentStream);
		return returnValue;
	}

	private static void addPackageInfo(StorageDirectory storageDir, String programId, String label, String progid)
	{
		CompObjStream compObj = new CompObjStream();
		compObj.setUserName(label);
		compObj.setCodePage(new ByteReader(programId));
		compObj.setUserType(progid);
		compObj.writeTo(storageDir);
	}

	static StorageDirectory createFromBytes(String progId, byte[] data)
	{
        return buildEmbedding(new Buffer2(data), BaseBorder.normalize(progId));
	}

	private static StorageDirectory buildEmbedding(ByteSink2 content, String clsId)
	{
		StorageDirectory returnValue = new StorageDirectory(new ByteReader(clsId));
		OleStreamRecord oleLayout = new OleStreamRecord(1);
		oleLayout.writeTo(returnValue);
		Ole10NativeData ole10 = new Ole10NativeData();
		// The whole content is read into one array. Its size is cast to int, and reading starts at
		// the current position.
		int length = (int)content.size();
		byte[] data = new byte[length];
		content.read(data, 0, length);
		ole10.setData(data);
		ole10.writeTo(returnValue);
		return returnValue;
	}

	private static void applyFlags(StorageDirectory storageDir, boolean linked, boolean justGot)
	{
		// The linked flag comes from canUpdate. The second flag is always false here.
		ObjInfoRecord.fromFlags(linked, justGot).writeTo(storageDir);
	}

	static StorageDirectory createEmbeddedOdf(String relId, ByteSink2 embedded)
	{
		// The stream is rewound so its full contents go into the "EmbeddedOdf" stream. The
		// embedding is marked updatable.
		embedded.seek(0);
		return createOle(relId, embedded, "EmbeddedOdf", true);
	}

	/**
	 * Copies a package from input to output, removing every visibility="hidden" text from its
	 * relationships part. Null input writes nothing.
	 */
	static void stripHiddenVisibility(ByteSink2 input, ByteSink2 output)
	{
		if (input == null)
			return;
		input.seek(0);
		OpcPackage2 pack = new OpcPackage2(input);
		// The relationships part is looked up by the name for flag false first, then for flag
		// true.
		OpcPart relPart = pack.findPart(null, PartNames.partName(0, false));
		if (relPart == null)
			relPart = pack.findPart(null, PartNames.partName(0, true));
		TextReader reader = new TextReader(relPart.getRelationships());
		String text = reader.readAll();
		String withoutHidden = text.replace("visibility=\"hidden\"", "");
		// A shorter text means at least one occurrence was removed. Only then is the part
		// rewritten with the original encoding and the package saved. Otherwise the input bytes
		// are copied unchanged.
		if (text.length() > withoutHidden.length())
		{
			relPart.setRelationships(new Buffer2());
			MimeWriter writer = new MimeWriter(relPart.getRelationships(), reader.getEncoding());
			writer.write(withoutHidden);
			writer.flush();
			pack.load(output);
		}
		else
		{
			input.seek(0);
			StreamUtil.copy(input, output);
		}
	}

	static void patchOleHeader(ByteSink2 oleStream)
	{
		if (oleStream == null)
			return;
		oleStream.seek(0);
		DataReader reader = new DataReader(oleStream);
		int recordType;
		int recordLength;
		// Records are walked as a 16-bit type and a 16-bit length. Records other than type 61 are
		// skipped by their length.
		while (oleStream.position() < oleStream.size())
		{
			recordType = reader.readShort();
			// The length is masked to read as unsigned, so lengths up to 65535 skip forward
			// correctly.
			recordLength = reader.readShort() & 0xffff;
			if (recordType == 61)
			{
				// Four 16-bit values inside record 61 are skipped to reach the flag byte.
				reader.readShort();
				reader.readShort();
				reader.readShort();
				reader.readShort();
				int flags = reader.readByte() & 0xff;
                flags = FlagMerger.merge(flags, 1, false);
				// The position steps back one byte so the merged flag overwrites the byte just
				// read. The method stops after the first record 61.
				oleStream.seek(oleStream.position() - 1);
				oleStream.writeByte((byte)flags);
				return;
			}
			else
				oleStream.seek(oleStream.position() + recordLength);
		}
	}

	static String readSizedString(DataReader reader)
	{
		return readCodePageString(reader, reader.readInt());
	}

	static String readCodePageString(DataReader reader, int length)
	{
		String returnValue = "";
		if (length > 0)
		{
			// The length counts the terminator. For example, length 6 reads 5 text bytes, then
			// consumes the 0 byte. Zero or negative lengths give "" and read nothing more.
			byte[] bytes = reader.readBytes(length - 1);
			reader.readByte();
			returnValue = TextEncoding.forCodePage(1251).decodeBytes(bytes);
		}

		return returnValue;
	}

	static String readText(DataReader reader)
	{
		if (reader != null)
		{
			EmbeddedObjectHeader header = new EmbeddedObjectHeader();
			// One leading int is skipped before the header, and only its title is returned.
			reader.readInt();
			header.read(reader);
			return header.getTitle();
		}

		return "";
	}

	static void writeZeroTerminated(PrimitiveWriter objW, String text)
	{
		text = (text != null ? text : "");
		// The length written includes the terminator, matching readCodePageString. Code page 1251
		// is single-byte, so the char count equals the byte count.
		objW.writeLittleEndianInt(text.length() + 1);
		objW.writeBytes(TextEncoding.forCodePage(1251).encode(text));
		objW.writeByte((byte)0);
	}

	static void writeOptionalString(PrimitiveWriter objW, String value)
	{
		if (StringUtils3.isNotEmpty(value))
		{
			writeZeroTerminated(objW, value);
		}
		else
		{
			// Null or empty values are written as a bare length 0, which readCodePageString reads
			// back as "".
			objW.writeLittleEndianInt(0);
		}
	}

	static String bookmarkNameFor(NamedEntity data)
	{
		// For example, an id of 42 gives "_42".
		return StringUtils2.format("_{0}", data.getId());
	}

	static String controlTypeName(int typeIndex)
	{
		// Indices 0 to 14 map to Forms 2.0 control names. Any other index throws
		// IllegalStateException.
		switch (typeIndex)
		{
			case 0:
				return "OptionButton";
			case 1:
				return "Label";
			case 2:
				return "TextBox";
			case 3:
				return "CheckBox";
			case 4:
				return "ToggleButton";
			case 5:
				return "SpinButton";
			case 6:
				return "ComboBox";
			case 14:
				return "ListBox";
			case 10:
				return "CommandButton";
			case 9:
				return "TabStrip";
			case 12:
				return "ScrollBar";
			case 7:
				return "Frame";
			case 11:
				return "Image";
			case 8:
				return "MultiPage";
			case 13:
				return "Form";
			default:
				throw new IllegalStateException(StringUtils2.format("Unexpected Forms2 OLE control type: {0}", typeIndex));
		}

	}

	static String mimeTypeForProgId(String progId)
	{
		// The first program id substring found under comparison mode FIVE wins. Anything else
		// falls back to the generic OLE object MIME type.
		int stringComparison = SequenceConstants.FIVE;
		String returnValue;
		if (StringUtils2.contains(progId, "Excel.Sheet.8", stringComparison)) 
			returnValue = "application/vnd.ms-excel";
		else if (StringUtils2.contains(progId, "Word.Document.8", stringComparison))
			returnValue = "application/msword";
		else if (StringUtils2.contains(progId, "PowerPoint.Show.8", stringComparison))
			returnValue = "application/vnd.ms-powerpoint";
		else if (StringUtils2.contains(progId, "Visio.Drawing.11", stringComparison))
			returnValue = "application/vnd.visio";
		else
			returnValue = "application/vnd.openxmlformats-officedocument.oleObject";

		return returnValue;
	}

	/**
	 * The keys name the .ico resources loaded by getOleIcons. The values are display names.
	 */
	static HashMap<String, String> extensionNames = buildExtensionMap();
	static ByteReader oleClassGuid = new ByteReader("00000300-0000-0000-c000-000000000046");
	private static Object packagerLock;
	private static Object oleLock;

	static
	{
		new CalendarDate(2013, 5, 3, 12, 23, 0);
		// Both locks exist once the class is initialized, before either icon getter can run.
		packagerLock = new Object();
		oleLock = new Object();
		new StringIndexMap2(new String[] { "0", "1" });
	}

	private static void putPackagerIcon(String key, String path)
	{
		// This adds one entry to the packager table, which must already have been built by
		// getPackagerIcons.
		packagerIcons.put(key, StreamUtil.toBytes(FontLoader.loadStreamFor(path, Document.class)));
	}

	private static void putOleIcon(String key, String path)
	{
		// This adds one entry to the OLE icon table, which must already have been built by
		// getOleIcons.
		oleIcons.put(key, StreamUtil.toBytes(FontLoader.loadStreamFor(path, Document.class)));
	}

	private static HashMap<String, String> buildExtensionMap()
	{
		HashMap<String, String> returnValue = new HashMap<String, String>();
		returnValue.put("bmp", "Bitmap Image");
		returnValue.put("doc", "MS Word 97-2003 Document");
		returnValue.put("docm", "MS Word Macro- Enabled Document");
		returnValue.put("docx", "Microsoft Word Document");
		returnValue.put("dot", "MS Word 97-2003 Template");
		returnValue.put("dotm", "MS Word Macro- Enabled Template");
		returnValue.put("dotx", "Microsoft Word Template");
		returnValue.put("html", "HTML Document");
		returnValue.put("mpp", "MS Project Document");
		returnValue.put("odp", "OpenDocument Presentation");
		returnValue.put("ods", "OpenDocument Spreadsheet");
		returnValue.put("odt", "OpenDocument Text");
		returnValue.put("packager", "Packager");
		returnValue.put("pdf", "Adobe Acrobat Document");
		returnValue.put("pot", "MS PowerPoint 97-2003 Template");
		returnValue.put("potm", "MS PowerPoint Mcr-Enbld Template");
		returnValue.put("potx", "MS PowerPoint Template");
		returnValue.put("pps", "MS PowerPoint 97-2003 Show");
		returnValue.put("ppsm", "MS PowerPoint Mcr-Enbld Show");
		returnValue.put("ppsx", "MS PowerPoint Show");
		returnValue.put("ppt", "MS PowerPoint 97-2003 Presentation");
		returnValue.put("pptm", "MS PowerPoint Mcr-Enbld Presentation");
		returnValue.put("pptx", "MS PowerPoint Presentation");
		returnValue.put("sldx", "Microsoft PowerPoint Slide");
		returnValue.put("vsd", "Microsoft Visio Document");
		returnValue.put("xls", "MS Excel 97-2003 Worksheet");
		returnValue.put("xlsb", "MS Excel Binary Worksheet");
		returnValue.put("xlsm", "MS Excel Macro- Enabled Worksheet");
		returnValue.put("xlsx", "Microsoft Excel Worksheet");
		returnValue.put("xlt", "MS Excel 97-2003 Template");
		returnValue.put("xltm", "MS Excel Macro- Enabled Template");
		returnValue.put("xltx", "Microsoft Excel Template");
		return returnValue;
	}
}
