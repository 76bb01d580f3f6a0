package app.layout2;

import app.core.Buffer2;
import app.core.ByteReader;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StringIndexMap2;
import app.core.TextEncoding;

/**
 * An HTML form control (Forms.HTML) embedded as an OLE object: its class id picks the control
 * type, and its "\u0003OCXDATA" stream holds the class id followed by the control's HTML text.
 */
class OleObjectHandler extends OleObjectBase
{
    private static final OperandSpec descriptor = new OperandSpec("Embedded Object");
    private int typeIndex;
    private String data;

    OleObjectHandler(String cls)
    {
        super(cls);
    }

    OleObjectHandler(String cls, String text)
    {
        super(cls);
        this.typeIndex = 2;
        this.data = text;
    }
    
    private static int typeFromClsid(String str)
    {
        switch (ELEMENT_CLSIDS.indexOf(str))
        {
            case 0: // "5512d122-5cc6-11cf-8d67-00aa00bdce1d":
                return 1;
            case 1: // "5512d118-5cc6-11cf-8d67-00aa00bdce1d":
                return 2;
            case 2: // "5512d110-5cc6-11cf-8d67-00aa00bdce1d":
                return 3;
            case 3: // "5512d11c-5cc6-11cf-8d67-00aa00bdce1d":
                return 4;
            case 4: // "5512d11a-5cc6-11cf-8d67-00aa00bdce1d":
                return 5;
            default:
                return 0;
        }
    }

    private static final StringIndexMap2 ELEMENT_CLSIDS = new StringIndexMap2(
            "5512d122-5cc6-11cf-8d67-00aa00bdce1d", 
            "5512d118-5cc6-11cf-8d67-00aa00bdce1d",
            "5512d110-5cc6-11cf-8d67-00aa00bdce1d", 
            "5512d11c-5cc6-11cf-8d67-00aa00bdce1d", 
            "5512d11a-5cc6-11cf-8d67-00aa00bdce1d"
        );
    
    @Override
    protected String getClassId()
    {
        switch (typeIndex)
        {
            case 1:
                return "5512d122-5cc6-11cf-8d67-00aa00bdce1d";
            case 2:
                return "5512d118-5cc6-11cf-8d67-00aa00bdce1d";
            case 3:
                return "5512d110-5cc6-11cf-8d67-00aa00bdce1d";
            case 4:
                return "5512d11c-5cc6-11cf-8d67-00aa00bdce1d";
            case 5:
                return "5512d11a-5cc6-11cf-8d67-00aa00bdce1d";
            default:
                return ByteReader.EMPTY.toString();
        }
    }
    
    /** The control name used in the program id, by type. */
    private String getTypeName()
    {
        switch (typeIndex)
        {
            case 1:
                return "Select";
            case 2:
                return "Option";
            case 3:
                return "Submit";
            case 4:
                return "Hidden";
            case 5:
                return "Text";
            default:
                return "Control";
        }
    }

    @Override
    protected String getDisplayName()
    {
        return "Forms.HTML:" + getTypeName() + ".1";
    }

    @Override
    protected String getTitle()
    {
        return "HTML " + getTypeName();
    }

    @Override
    final OperandSpec getDescriptor()
    {
        return descriptor;
    }

    final int writeObjectData(PrimitiveWriter w)
    {
        long pos = w.getStream().position();
        w.writeBytes(new ByteReader(getClassId()).toBytes());
        w.writeBytes(TextEncoding.utf16Le().encode(data));
        return (int)(w.getStream().position() - pos);
    }

    @Override
    final void writeContents(StorageDirectory cs)
    {
        Buffer2 ms = new Buffer2();
        writeObjectData(new PrimitiveWriter(ms));

        OcxDataPart ocx = new OcxDataPart();
        ocx.setData(ms.getBytes());
        ocx.writeTo(cs);

        ObjInfoRecord objInfo = ObjInfoRecord.read(cs);
        objInfo.setFlags(objInfo.getFlags() | 0x2000);
        objInfo.writeTo(cs);
    }

    @Override
    void readContents(StorageDirectory cs)
    {
        Buffer2 ms = cs.getRequiredStream("\u0003OCXDATA");
        DataReader r = new DataReader(ms);

        byte[] bytes = r.readBytes(16);
        ByteReader g = new ByteReader(bytes);
        typeIndex = OleObjectHandler.typeFromClsid(g.toString());
        bytes = r.readBytes((int)(ms.getLength() - ms.getPosition()));
        data = TextEncoding.utf16Le().decodeBytes(bytes);
    }
    
    final String getData()
    {
        return data;
    }
}
