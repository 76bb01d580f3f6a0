/*
 * Holds one picture blob for a PictureRecord: the pixel payload, an optional extra block, and
 * record fields (marker, size, tag, flag, length) chosen from the picture's formatType. The
 * constructor that takes pixels fixes marker and size for each format. copyFrom makes deep copies
 * of another segment's byte arrays and copies its fields. totalLength adds the payload to a header
 * length that depends on the format and on whether extraData is present.
 */
package app.layout;

class ImageSegment
{
    /**
     * The owning picture; its formatType decides the marker choice and the header length.
     */
    private PictureRecord bo = null;

    private byte[] payload = null;

    private byte[] extraData = null;

    /**
     * Starts at 0xff, and copyFrom does not copy it.
     */
    byte state = (byte)0xff;

    byte tag = 0;

    byte flag = 0;

    int length = 0;

    private int marker = 0;

    private short size = 0;

    
    ImageSegment(PictureRecord bo)
    {
        this.bo = bo;
    }


    void setMarker(int marker)
    {
        this.marker = marker;
    }

    /**
     * length is stored as given and is not checked against pixels.length.
     */
    ImageSegment(PictureRecord bo, byte[] pixels, int length)
    {
        super();
        this.bo = bo;
        this.payload = pixels;
        this.tag = 0x00;
        this.flag = (byte)0xfe;
        this.length = length;

        // record type and header size depend on the picture format
        switch (bo.formatType)
        {
            // Only formatType 2 to 7 are accepted; any other value throws, so a segment built this
            // way always has a marker and size set.
            case 0x0002:
                this.marker = 0xf01a;
                size = 0x03d4;
                break;

            case 0x0003:
                this.marker = 0xf01b;
                size = 0x0216;
                break;

            case 0x0004:
                this.marker = 0xf01c;
                size = 0x0542;
                break;

            case 0x0005:
                this.marker = 0xf01d;
                size = 0x046a;
                break;

            case 0x0006:
                this.marker = 0xf01e;
                size = 0x06E0;
                break;

            case 0x0007:
                this.marker = 0xf01f;
                size = 0x07a8;
                break;

            default:
                throw new IllegalArgumentException("Unsupported image format.");
        }
    }


    /**
     * The arrays are copied, not shared, so later changes to either segment's bytes leave the
     * other alone; bo and state keep this segment's values.
     */
    void copyFrom(ImageSegment im)
    {       
        if (im.payload == null)
        {
            this.payload = null;
        }
        else
        {
            payload = new byte[im.payload.length];
            System.arraycopy(im.payload, 0, payload, 0, payload.length);
        }
        this.tag = im.tag;
        this.flag = im.flag;
        this.length = im.length;
        this.marker = im.marker;
        this.size = im.size;
        if (im.extraData != null)
        {
            this.extraData = new byte[im.extraData.length];
            System.arraycopy(im.extraData, 0, this.extraData, 0, 
                             im.extraData.length);
        }
        else
        {
            this.extraData = null;
        }
    }


    void setSize(short s)
    {
        this.size = s;
    }


    /**
     * Stored by reference, unlike in copyFrom.
     */
    void setExtraData(byte[] data)
    {
        this.extraData = data;
    }

    byte[] getExtraData()
    {
        return this.extraData;
    }

    /**
     * Without a payload both lengths are 0, even when extraData is set.
     */
    long totalLength()
    {
        if (getPayload() == null)
        {
            return 0;
        }
        return headerLength() + getPayload().length;
    }

    void setPayload(byte[] payload)
    {
        this.payload = payload;
    }


    int getMarker()
    {
        return marker;
    }


    short getSize()
    {
        return size;
    }


    byte[] getPayload()
    {
        return payload;
    }


    /**
     * Adds 16 for extraData, then 50 for formats 2, 3 and 4 or 17 otherwise; format 5 with
     * extraData and a 1000-byte payload totals 16 + 17 + 1000 = 1033.
     */
    int headerLength()
    {
        if (getPayload() == null)
        {
            return 0;
        }
        int res = 0;
        if (this.extraData != null)
        {
            res += 16;
        }
        if (this.hasExtendedHeader())
        {
            res += 50;
        }
        else
        {
            res += 17;
        }
        return res;
    }

    boolean hasExtendedHeader()
    {
        if (bo.formatType == 2 ||
            bo.formatType == 3 ||
            bo.formatType == 4)
        {
            return true;
        }
        return false;
    }

}
