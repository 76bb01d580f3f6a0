package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * An ActiveX form control whose own data the subclass writes with {@link #serialize} and reads
 * with {@link #parse}; these are the control's {@link #writeData} and {@link #readBody}.
 */
abstract class FormControl extends ChartObject
{
    FormControl(String location)
    {
        super(location);
    }

    FormControl(String location, StyleDefaults styleDefaults)
    {
        super(location, styleDefaults);
    }

    /** Writes the control's data and returns the number of bytes written. */
    abstract int serialize(PrimitiveWriter writer);

    /** Reads the control's data. */
    abstract void parse(DataReader reader);

    @Override
    final int writeData(PrimitiveWriter writer)
    {
        return serialize(writer);
    }

    @Override
    final void readBody(DataReader reader)
    {
        parse(reader);
    }

    /** Sets the control's size (property 31025) to the default size of its kind. */
    final void setDefaultSize(RawSize size)
    {
        setFont(size);
    }

    /** The blob written after the control's properties (property 31070). */
    final byte[] getBinaryData()
    {
        return getBinaryExtra();
    }

    /** How the control is drawn: 1, its content (DVASPECT_CONTENT), unless a subclass says otherwise. */
    public int getDrawAspect()
    {
        return 1;
    }
}
