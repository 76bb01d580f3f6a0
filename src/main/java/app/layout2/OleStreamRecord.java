package app.layout2;

import app.core.Buffer2;
import app.core.ByteReader;
import app.core.CalendarDate;
import app.core.PrimitiveWriter;
import app.core.UriUtils;

final class OleStreamRecord extends PartWriter
{
    private String sourceName;

    private ByteReader payload;

    private int version;

    private CalendarDate createdTime;

    private CalendarDate modifiedTime;

    private CalendarDate accessedTime;

    OleStreamRecord(int version)
    {
        this.version = version;
        this.createdTime = CalendarDate.newInstance();
        this.modifiedTime = CalendarDate.newInstance();
        this.accessedTime = CalendarDate.newInstance();
    }

    @Override
    protected final String partName()
    {
        return "\u0001Ole";
    }

    /**
     * The absolute source moniker: its size, then the moniker stream (the moniker's class id
     * followed by the moniker's own data).
     */
    private static void writeMoniker(PrimitiveWriter writer, ComBridge moniker)
    {
        Buffer2 data = new Buffer2();
        moniker.attach(new PrimitiveWriter(data));
        byte[] clsid = moniker.getIid().toArray();
        writer.writeLittleEndianInt(clsid.length + (int) data.getLength());
        writer.writeBytes(clsid);
        writer.writeBytes(data.toArray());
    }

    @Override
    protected final void writeBody(PrimitiveWriter writer)
    {
        writer.writeLittleEndianInt(33554433);
        writer.writeLittleEndianInt((this.version == 2 ? 1 : 0));
        writer.writeLittleEndianInt(2);
        writer.writeLittleEndianInt(0);
        writer.writeLittleEndianInt(0);
        if (this.version != 2)
            return;

        writer.writeLittleEndianInt(0);
        ComBridge iIpr;
        if (UriUtils.hasDriveSpec(this.sourceName))
        {
            iIpr = new NamedStringAtom(this.sourceName);
        }
        else
        {
            PasswordProtectionRecord pjv = new PasswordProtectionRecord();
            pjv.setPassword(this.sourceName);
            iIpr = pjv;
        }
        writeMoniker(writer, iIpr);
        writer.writeLittleEndianInt(-1);
        writer.writeBytes(this.payload.toArray());
        writer.writeLittleEndianInt(0);
        writer.writeLittleEndianInt(0);
        writer.writeLong(CalendarDate.toFileTime(this.createdTime));
        writer.writeLong(CalendarDate.toFileTime(this.modifiedTime));
        writer.writeLong(CalendarDate.toFileTime(this.accessedTime));
    }
}
