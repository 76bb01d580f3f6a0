/*
 * Builds the document's XMP packet as one string from the document info and PDF/A settings, then
 * writes it UTF-8 encoded as the stream content. Element is the building block: it returns an
 * empty string for empty data, so absent fields disappear, and so does any wrapper whose children
 * all vanished. Date, PDF/A id, PDF/UA id and custom property blocks are added only when their
 * data or settings call for them. Only PDF/A part 2, with the filter not disabled, uses the
 * inherited filter.
 */
package app.core;

import java.util.Map;

/**
 * Represents the XMP metadata stream attached to a PDF document.
 */
public final class XmpMetadata extends PdfStreamObject2
{
    public XmpMetadata(PdfDocument document)
    {
        super(document);
    }

    /**
     * Adds a newline after the opening tag when StringUtils2 finds '<' in data, and before the
     * closing tag when data ends with '>', so nested elements start on their own lines. Empty
     * attributes add no space. For example, Element("a", "", "x") gives "<a>x</a>" plus a newline.
     */
    private static String Element(String name, String attributes, String data)
    {
        if (!StringUtils3.isNotEmpty(data))
        {
            return "";
        }

        return "<"
                + name
                + (StringUtils2.equalsNullSafe(attributes, "") ? "" : " " + attributes)
                + ">"
                + (StringUtils2.contains(data, "<", SequenceConstants.FIVE) ? "\n" : "")
                + data
                + (StringUtils2.endsWithMode(data, ">", SequenceConstants.FIVE) ? "\n" : "")
                + "</"
                + name
                + ">\n";
    }

    /**
     * The ampersand must be replaced first, or the "&lt;" and "&gt;" just produced would become
     * "&amp;lt;" and "&amp;gt;". Quotes are kept as they are, since results only go into element
     * text.
     */
    private static String EscapeXml(String value)
    {
        if (!StringUtils3.isNotEmpty(value))
        {
            return value;
        }

        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Only PDF/A part 2 documents with at least one info entry get this block. Entries are
     * numbered from 1 in iteration order, so the second becomes custprops:Property2. Each holds
     * the escaped key and the escaped toString of its value.
     */
    private String CustomProperties(ElementOptions info)
    {
        if (!isPdfA2())
        {
            return "";
        }

        if (info.getEntries().getCount() == 0)
        {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        int index = 1;

        for (Object item : info.getEntries())
        {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) item;
            StringBuilders.appendIfNotNull(builder, Element(
                    "custprops:Property" + index,
                    "",
                    Element(
                            "rdf:Description",
                            "",
                            Element("custprops:Name", "", EscapeXml(entry.getKey())) + Element("custprops:Value", "", EscapeXml(entry.getValue().toString())))));
            index++;
        }

        return Element(
                "rdf:Description",
                "rdf:about=\"\" xmlns:custprops=\"http://vendor.example/\"",
                builder.toString());
    }

    /**
     * UNSET gives an empty string, so the element is left out. Fields go out as stored with a
     * literal Z appended; no time zone conversion happens here.
     */
    private static String DateElement(String name, CalendarDate value)
    {
        if (CalendarDate.isEqual(value, CalendarDate.UNSET))
        {
            return "";
        }

        // Sortable form, e.g. 2024-01-02T03:04:05Z.
        return Element(name, "", String.format("%04d-%02d-%02dT%02d:%02d:%02d", value.getYear(), value.getMonth(),
                value.getDay(), value.getHour(), value.getMinute(), value.getSecond()) + "Z");
    }

    /**
     * Exact match on "2"; a null part simply gives false.
     */
    private boolean isPdfA2()
    {
        return "2".equals(getDocument().getPdfAInfo().getPart());
    }

    /**
     * Left out when the revision is empty; conformance is handled the same way below.
     */
    private String RevisionElement()
    {
        if (StringUtils3.isNotEmpty(getDocument().getPdfAInfo().getRevision()))
        {
            return Element("pdfaid:rev", "", getDocument().getPdfAInfo().getRevision());
        }

        return "";
    }

    private String ConformanceElement()
    {
        if (StringUtils3.isNotEmpty(getDocument().getPdfAInfo().getConformance()))
        {
            return Element("pdfaid:conformance", "", getDocument().getPdfAInfo().getConformance());
        }

        return "";
    }

    @Override
    protected final void writeHeaderExtras()
    {
        // xpacket prolog and epilog

        String xml =
                StringUtils2.format("<?xpacket begin=\"{0}\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n",
                        TextEncoding.utf8().decodeBytes(new byte[]{(byte)239, (byte)187, (byte)191}));

        // Info getters map by their own names: getEndStyle feeds xmp:CreateDate and getFillStyle
        // xmp:ModifyDate. getQualifiedName gives the creator tool, getSystemId the title and
        // getPrefix the creator. getName gives the description, getNamespaceUri the keywords and
        // getPublicId the producer.
        ElementOptions info = getDocument().getInfo();

        // Info text passes through EscapeXml, but the part, conformance and revision strings do
        // not. The pdfaid block needs isPdfA and the pdfuaid block needs isPdfUa, and both may
        // appear together.
        xml += Element(
                "x:xmpmeta",
                "xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"PDFNet\"",
                Element(
                        "rdf:RDF",
                        "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"",
                        Element(
                                "rdf:Description",
                                "rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\"",
                                DateElement("xmp:CreateDate", info.getEndStyle())
                                        + DateElement("xmp:ModifyDate", info.getFillStyle())
                                        + Element(
                                                "xmp:CreatorTool",
                                                "",
                                                EscapeXml(info.getQualifiedName()))) +
                                Element(
                                        "rdf:Description",
                                        "rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"",
                                        Element("dc:format", "", "application/pdf") +
                                                Element("dc:title", "", Element("rdf:Alt", "", Element("rdf:li", "xml:lang=\"x-default\"", EscapeXml(info.getSystemId())))) +
                                                Element("dc:creator", "", Element("rdf:Seq", "", Element("rdf:li", "", EscapeXml(info.getPrefix())))) +
                                                Element("dc:description", "", Element("rdf:Alt", "", Element("rdf:li", "xml:lang=\"x-default\"", EscapeXml(info.getName()))))) +
                                Element(
                                        "rdf:Description",
                                        "rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\"",
                                        Element("pdf:Keywords", "", EscapeXml(info.getNamespaceUri())) +
                                                Element("pdf:Producer", "", EscapeXml(info.getPublicId()))) +
                                (getDocument().getPdfAInfo().isPdfA()
                                        ? Element(
                                                "rdf:Description",
                                                "rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\"",
                                                Element("pdfaid:part", "", getDocument().getPdfAInfo().getPart()) +
                                                        ConformanceElement() +
                                                        RevisionElement())
                                        : "") +
                                (getDocument().getPdfAInfo().isPdfUa()
                                        ? Element(
                                                "rdf:Description",
                                                "rdf:about=\"\" xmlns:pdfuaid=\"http://www.aiim.org/pdfua/ns/id/\"",
                                                Element("pdfuaid:part", "", getDocument().getPdfAInfo().getUaPart()))
                                        : "") +
                                CustomProperties(info)));

        // The trailer follows the x:xmpmeta element, and the whole string is then encoded once and
        // written at its full length.
        xml += "<?xpacket end=\"w\"?>\n";

        byte[] buffer = TextEncoding.utf8().encode(xml);
        this.writeBytes(buffer, buffer.length);
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer)
    {
        // Marks the stream as XML metadata, the dictionary entries PDF uses for an XMP stream.
        writer.writeEntry("/Type", "/Metadata");
        writer.writeEntry("/Subtype", "/XML");
    }

    @Override
    final ImageFilter2 createFilter()
    {
        // In every other case, including other PDF/A parts, an EmptyFilter2 is returned.
        if (isPdfA2() && !getDocument().getPdfAInfo().isFilterDisabled())
        {
            return super.createFilter();
        }

        return new EmptyFilter2();
    }
}
