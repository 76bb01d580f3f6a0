/*
 * Serializes line properties held in a ChartProperties entry table into an XML line element.
 * writeIfPresent is the entry point. writeLine writes width, cap, compound and alignment as
 * attributes, then the fill, dash, join, head and tail ends and extension list as children, each
 * only when its entry is present. The tag name picks the namespace: for w14:textOutline every
 * attribute and child carries the w14 prefix; for any other tag attributes are unprefixed and
 * children use the a prefix. A compatibility mode of 2 sets the flag PercentUtil.formatValue
 * receives.
 */
package app.layout2;

import app.core.ChildList;
import app.core.StringUtils2;

final class LineStyleWriter
{
    private static void writeJoin(
    	ChartProperties props,
        PropertyWriter output,
        boolean newNamespace,
        int compatibilityLevel
    )
    {
        // Entry 6 picks the join: 0 writes bevel, 1 miter, 2 round, and any other value writes
        // nothing. The miter limit goes through unscale100000 only in the w14 form; the a:miter
        // lim uses the stored value.
        boolean use2010 = compatibilityLevel == 2;

        Object raw = props.getRawEntry(6);
        if (raw != null)
        {
            // The entry must be an Integer; another type throws ClassCastException.
            int join = (Integer) raw;

            if (join != 0 && join != 1)
            {
                if (join == 2)
                {
                    output.writeEmptyElement(
                        newNamespace ? "w14:round" : "a:round",
                        null
                    );
                }
            }
            else if (join == 0)
            {
                output.writeEmptyElement(
                    newNamespace ? "w14:bevel" : "a:bevel",
                    null
                );
            }
            else
            {
                if (newNamespace)
                {
                    output.writeElement(
                        "w14:miter",
                        "w14:lim",
                        PercentUtil.formatValue(PercentUtil.unscale100000(props.getLineWidthValue()), use2010)
                    );
                }
                else
                {
                    output.writeElement(
                        "a:miter",
                        "lim",
                        PercentUtil.formatValue(props.getLineWidthValue(), use2010)
                    );
                }
            }
        }
    }

    private static void writeLine(
    	String tagName, 
    	ChartProperties props, 
    	DocxWriter writer
    )
    {
        // text is the namespace switch passed to every helper below.
        boolean text = "w14:textOutline".equals(tagName);
        AttributeWriter output = writer.getCurrentPart();
        output.startElement(tagName);

        // a14:hiddenLine declares the a14 namespace on itself so the prefix is bound where it is
        // used.
        if ("a14:hiddenLine".equals(tagName))
        {
            output.writeStringIfNotBlank(
                "xmlns:a14",
                "http://schemas.microsoft.com/office/drawing/2010/main"
            );
        }

        // Entries are read by fixed index and cast: 0 a Double width, 3 an Integer cap, 2 an
        // Integer compound, 4 a Boolean alignment; a value of another type throws
        // ClassCastException.
        Object width = props.getRawEntry(0);

        if (width != null)
        {
            output.writeAttributeObject(
            	text ? "w14:w" : "w", 
            	(Double) width
            );
        }

        Object cap = props.getRawEntry(3);

        if (cap != null)
        {
            // Cap, compound and alignment each pass a baseline value, flat, sng or ctr, for
            // writeStringIfDifferent to compare against.
            output.writeStringIfDifferent(
                text ? "w14:cap" : "cap",
                EnumConverter.toCapValue((Integer) cap),
                "flat"
            );
        }

        Object compound = props.getRawEntry(2);

        if (compound != null)
        {
            output.writeStringIfDifferent(
                text ? "w14:cmpd" : "cmpd",
                EnumConverter.toCompoundValue((Integer) compound),
                "sng"
            );
        }

        Object align = props.getRawEntry(4);

        if (align != null)
        {
            // true maps to "in" and false to "ctr", the same as the baseline.
            output.writeStringIfDifferent(
            	text ? "w14:algn" : "algn",
            	((Boolean) align).booleanValue() ? "in" : "ctr",
                "ctr"
            );
        }

        Object fill = props.getRawEntry(9);

        if (fill != null)
        {
            // Children follow the order fill, dash, join, head end, tail end, extension list, the
            // sequence the DrawingML line schema requires; moving a call breaks that order.
            FillWriter.writeFill((LayoutBox3) fill, writer, text);
        }

        writeDash(props, output, text, writer.getCompatibilityMode());
        writeJoin(props, output, text, writer.getCompatibilityMode());

        Object start = props.getRawEntry(7);

        if (start != null)
        {
            // Entry 7 is the head end and entry 8 the tail end; the boolean tells writeArrow which
            // tag to open.
            writeArrow((TableCellSpec) start, output, true, text);
        }

        Object end = props.getRawEntry(8);

        if (end != null)
        {
            writeArrow((TableCellSpec) end, output, false, text);
        }

        Object extensions = props.getRawEntry(10);

        if (extensions != null)
        {
            ExtensionListWriter.writeExtensions((ChildList) extensions, writer);
        }

        output.endElement();
    }

    private static void writePresetDash(
    	ColorProperty dash,
        PropertyWriter output, 
        boolean newNamespace
    )
    {
        output.writeElement(
            newNamespace ? "w14:prstDash" : "a:prstDash",
            newNamespace ? "w14:val" : "val",
            EnumConverter.toDashValue(dash.getValue())
        );
    }

    private static void writeDash(
        ChartProperties props,
        PropertyWriter output,
        boolean newNamespace,
        int compatibilityModel
    )
    {
        Object dash = props.getRawEntry(5);

        if (dash != null)
        {
            NodeTemplate dashSpec = (NodeTemplate) dash;
            // The dash entry's depth picks its form: 1 a preset dash, 0 a custom one; the casts
            // assume the object's class matches its depth, and any other depth throws.
            switch (dashSpec.depth())
            {
                default:
                    throw new IllegalArgumentException("Unexpected Dml dash type.");

                case 1:
                    writePresetDash(
                         (ColorProperty) dashSpec, 
                         output, 
                         newNamespace
                    );
                    break;

                case 0:
                    writeCustomDash(
                        (PointPath) dashSpec,
                        output,
                        newNamespace,
                        compatibilityModel
                    );
                    break;
            }

        }
    }

    private static void writeArrow(
    	TableCellSpec spec,
        PropertyWriter output, 
        boolean source, 
        boolean newNamespace
    )
    {
        // A null spec writes nothing.
        if (spec == null)
        {
            return;
        }
        else
        {
        	// Fills the prefix into the tag, e.g. source true with the a namespace gives
        	// a:headEnd.
        	output.startElement(
        		StringUtils2.format(
        			source ? "{0}:headEnd" : "{0}:tailEnd",
                    newNamespace ? "w14" : "a"
                )
                    
        	);
            
            // Type, width and length compare against the baselines none, med and med.
            output.writeStringIfDifferent(
                newNamespace ? "w14:type" : "type",
                EnumConverter.toArrowType(spec.getValueType()),
                "none"
            );

            output.writeStringIfDifferent(
                newNamespace ? "w14:w" : "w",
                EnumConverter.toArrowWidth(spec.getUnitType()),
                "med"
            );

            output.writeStringIfDifferent(
                newNamespace ? "w14:len" : "len",
                EnumConverter.toArrowLength(spec.getWidthType()),
                "med"
            );

            output.endElement();
        }
    }

    private static void writeCustomDash(
        PointPath path,
        PropertyWriter output,
        boolean newNamespace,
        int compatibilityLevel)
    {
        boolean use2010 = compatibilityLevel == 2;
        output.startElement(
            newNamespace ? "w14:custDash" : "a:custDash"
        );

        // Each point becomes one ds element: its width goes to d and its height to sp.
        for (Dimensions2D point : path.getPoints())
        {
            output.writeElement(
                newNamespace ? "w14:ds" : "a:ds",
                newNamespace ? "w14:d" : "d",
                PercentUtil.formatValue(point.getWidth(), use2010),
                newNamespace ? "w14:sp" : "sp",
                PercentUtil.formatValue(point.getHeight(), use2010)
            );
        }

        output.endElement();
    }

    static void writeIfPresent(
    	String tagName,
        ChartProperties props, 
        DocxWriter writer
    )
    {
        // Skips null or empty properties, so no empty line element is written.
        if (props != null && props.getEntryCount() > 0)
        {
            writeLine(tagName, props, writer);
        }
    }
}
