package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.Pattern2;
import app.core.PathUtils;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

class OleObjectWriter implements NamedEntity
{
    private static Pattern2 endPattern = new Pattern2("^M  END$", 74);

    private StorageDirectory directory;
    private int id;

    OleObjectWriter(int id, StorageDirectory directory)
    {
        this.directory = directory;
        this.id = id;
    }

    OleObjectWriter(StorageDirectory directory)
    {
        this(IdGenerator.randomId(), directory);
    }

    private static boolean isExcelProgId(String progId)
    {
        final int popts = SequenceConstants.IGNORE_CASE;

        return StringUtils2.contains(progId, "Excel.Sheet.12", popts)
                || StringUtils2.contains(progId, "Excel.SheetBinaryMacroEnabled.12", popts)
                || StringUtils2.contains(progId, "Excel.SheetMacroEnabled.12", popts)
                || StringUtils2.contains(progId, "Excel.Template", popts)
                || StringUtils2.contains(progId, "Excel.Template.MacroEnabled", popts);
    }

    private String attachmentExtension(String progId)
    {
        final int popts = SequenceConstants.IGNORE_CASE;

        if (StringUtils2.contains(progId, "MailMsgAtt", popts)
                || StringUtils2.contains(progId, "Outlook.MsgAttach", popts))
        {
            return ".msg";
        }
        else if (StringUtils2.contains(progId, "Outlook.FileAttach", popts))
        {
            AttachDescription att = AttachDescription.fromDirectory(directory);
            if (att != null && StringUtils3.isNotEmpty(att.getTitle()))
                return att.getTitle();
        }

        return "";
    }

    private static boolean isOfficeOpenXml(String ext)
    {
        return ".xlsx".equals(ext) || ".docx".equals(ext)
                || ".pptx".equals(ext) || ".vsdx".equals(ext);
    }

    private String legacyExtension(String ext)
    {
        if (isOfficeOpenXml(ext) && directory != null)
        {
            if (directory.hasEntry("Workbook"))
            {
                ext = ".xls";
            }
            else if (directory.hasEntry("WordDocument"))
            {
                ext = ".doc";
            }
            else if (directory.hasEntry("PowerPoint Document"))
            {
                ext = ".ppt";
            }
            else if (directory.hasEntry("VisioDocument"))
            {
                ext = ".vsd";
            }
        }

        return ext;
    }

    private void writeEmbedded(ByteSink2 output, String progId)
    {
        hasNativeStream();

        if (directory == null)
            return;

        BaseBorder bprog = BaseBorder.fromProgId(progId);
        final int popts = SequenceConstants.IGNORE_CASE;
        Buffer2 stream = null;
        StorageDirectory altDir = null;

        if (StringUtils2.contains(progId, "Excel.Sheet.8", popts))
        {
            // The workbook stream is patched in place; the whole storage is written below.
            OleObjectHelper.patchOleHeader(directory.getStreamOrNull("Workbook"));
        }
        else if (isExcelProgId(progId))
        {
            if (directory.hasEntry("Package"))
            {
                if (!"Excel.SheetBinaryMacroEnabled.12".equals(progId))
                {
                    // Every package but the binary macro-enabled one is rewritten first.
                    stream = new Buffer2();
                    OleObjectHelper.stripHiddenVisibility(directory.getStreamOrNull("Package"),
                            stream);
                }
                else
                {
                    stream = directory.getStreamOrNull("Package");
                }
            }
            else if (directory.hasEntry("Workbook"))
            {
                OleObjectHelper.patchOleHeader(directory.getStreamOrNull("Workbook"));
            }
        }
        else
        {
            switch (bprog.kind)
            {
                case 4:
                    stream = directory.getStreamOrNull("Package");
                    break;
                case 5:
                    stream = directory.getStreamOrNull("EmbeddedOdf");
                    break;
                default:
                    if (StringUtils2.contains(progId, "Outlook.FileAttach", popts))
                    {
                        stream = directory.getStreamOrNull("AttachContents");
                    }
                    else if (StringUtils2.contains(progId, "AcroExch.Document", popts)
                            || StringUtils2.contains(progId, "Acrobat.Document", popts))
                    {
                        stream = directory.getStreamOrNull("CONTENTS");
                    }
                    else if (StringUtils2.contains(progId, "MailMsgAtt", popts)
                            || StringUtils2.contains(progId, "Outlook.MsgAttach", popts))
                    {
                        altDir = directory.getStorageOrNull("MAPIMessage");
                    }
                    else if (StringUtils2.contains(progId, "ISISServer", popts)
                            && writeContentsText(output))
                    {
                        return;
                    }
                    break;
            }
        }

        if (stream != null)
        {
            stream.setPosition(0L);
            StreamUtil.copy(stream, output);
        }
        else
        {
            writeWithContainer(output, altDir == null ? directory : altDir);
        }
    }

    private void writeOle10Native(ByteSink2 output, String progId)
    {
        if (StringUtils3.startsWith(progId, "ISISServer"))
        {
            if (writeContentsText(output))
                return;
        }

        DataReader rdr = openOle10Reader();
        if (rdr == null)
            return;

        TableHeaderReader rap = new TableHeaderReader(rdr);
        if (rap.flagA != 2)
        {
            getOle10Stream().setPosition(4L);
            StreamUtil.copy(getOle10Stream(), output);
            return;
        }

        if (rap.flagB != 3)
            return;

        if (rap.flagC < 0 || rap.flagC > getOle10Stream().getLength())
            return;

        byte[] data = new byte[rap.flagC];
        rdr.read(data, 0, data.length);
        output.write(data, 0, data.length);
    }

    private boolean writeContentsText(ByteSink2 output)
    {
        Buffer2 cts = directory.getStreamOrNull("CONTENTS");
        if (cts == null)
            return false;

        byte[] data = cts.toArray();
        TextEncoding enc = TextEncoding.utf8();
        String text = enc.decode(data, 4, (int) cts.getLength() - 4);
        RegexMatcher end = endPattern.match(text);
        if (!end.isFound())
            return false;

        // Keep the text up to and including the line break after the end marker.
        int endIdx = end.start() + end.length();
        if (endIdx < text.length())
            endIdx += 1;
        if (text.charAt(endIdx - 1) == '\r' && endIdx < text.length() && text.charAt(endIdx) == '\n')
            endIdx += 1;

        text = text.substring(0, endIdx);

        data = enc.encode(text);
        output.write(data, 0, data.length);
        return true;
    }

    private Buffer2 getOle10Stream()
    {
        return directory.getStreamOrNull("\u0001Ole10Native");
    }

    private DataReader openOle10Reader()
    {
        hasNativeStream();

        if (getOle10Stream().getLength() == 0L)
            return null;

        getOle10Stream().setPosition(0L);
        return new DataReader(getOle10Stream(), TextEncoding.forCodePage(1251));
    }

    private static void writeWithContainer(ByteSink2 output, StorageDirectory dir)
    {
        BlockContainer container = new BlockContainer(dir);
        container.writeTo(output);
    }

    @Override
    public void setKind(int kind)
    {
        id = kind;
    }

    @Override
    public String getTypeName()
    {
        AttachDescription att = AttachDescription.fromDirectory(directory);
        if (att != null)
            return att.getDescription();

        return PathUtils.stripExtension(readContentType());
    }

    @Override
    public String getDescription()
    {
        return directory.getDefaultAccess().toString();
    }

    @Override
    public String resolveName(String resName)
    {
        if (!StringUtils2.isEmpty(resName))
        {
            String resType = BaseBorder.fromProgId(resName).extension;

            resType = legacyExtension(resType);

            if (StringUtils3.isNotEmpty(resType))
                return resType;

            String ext = attachmentExtension(resName);

            if (!StringUtils2.isEmpty(ext))
                return ext;
        }

        String contentType = readContentType();

        if (!StringUtils2.isEmpty(contentType))
            return PathUtils.getFileExtension(contentType).toLowerCase();

        return BaseBorder.extensionForClassId(this.directory.getDefaultAccess());
    }

    @Override
    public OleObjectWriter getParent()
    {
        return this;
    }

    @Override
    public void layoutTo(ByteSink2 stm, IndexedStore writer)
    {
        String progId = (String) writer.getRaw(4113);
        if (hasNativeStream())
        {
            writeOle10Native(stm, progId);
        }
        else
        {
            writeEmbedded(stm, progId);
        }
    }

    @Override
    public boolean isHidden()
    {
        // An MS Forms control: its name comes from the class id (see DocumentPropertyAccessor.getValue).
        return ChartObject.isControlClsid(getDescription());
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        OcxNameProperty ho = OcxNameProperty.read(directory);
        if (ho == null)
            return null;

        return ho.getOcxName();
    }

    final StorageDirectory getStorage()
    {
        return directory;
    }

    final boolean hasNativeStream()
    {
        return getOle10Stream() != null;
    }

    final Buffer2 getPicStream()
    {
        return directory.getStreamOrNull("\u0003PIC");
    }

    final Buffer2 getMetaStream()
    {
        return directory.getStreamOrNull("\u0003META");
    }

    final String readContentType()
    {
        if (!hasNativeStream())
            return "";

        DataReader rdr = openOle10Reader();
        return OleObjectHelper.readText(rdr);
    }
}
