/*
 * Converts between flat-XML package markup and the OpcPart list held by OpcPackage. The
 * constructor that takes a ByteSink2 parses package/part elements into parts, then calls
 * loadPartRelationships. The load method, despite its name, writes the current parts out as a
 * pkg:package document. XML parts are embedded as raw markup and other parts as Base64 binaryData,
 * and each part's stream is rewound before it is read or handed on.
 */
package app.core;

public final class DocumentNode2 extends OpcPackage {
    /**
     * Order matters: the switch in readPart treats index 0 as xmlData and index 1 as binaryData.
     */
    private static final TagList partTypes = new TagList("xmlData", "binaryData");

    public DocumentNode2() {
    }

    public DocumentNode2(ByteSink2 dataReader) {
        load2(dataReader);
    }

    private void load2(ByteSink2 dataReader) {
        readParts(dataReader);
        loadPartRelationships();
    }

    private void readParts(ByteSink2 dataReader) {
        TokenReader reader = new TokenReader(dataReader);
        // Only part children become OpcPart objects; any other child of package is skipped whole.
        while (reader.readChildOf("package")) {
            if (!"part".equals(reader.getName())) {
                reader.skip();
                continue;
            }
            OpcPart part = readPart(reader);
            getParts().add(part);
        }
    }

    private static OpcPart readPart(TokenReader reader) {
        String partName = reader.getAttribute("name", "");
        String contentType = reader.getAttribute("contentType", "");
        reader.getAttribute("compression", "store");
        OpcPart part = new OpcPart(partName, contentType);

        reader.readChildOf("part");
        int index = partTypes.indexOf(reader.getName());
        // A first child other than xmlData or binaryData matches neither case, leaving the part
        // with an empty stream.
        switch (index) {
            case 0:
                reader.readChildOf("xmlData");
                byte[] xml = reader.readOuterXml().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                part.getStream().write(xml, 0, xml.length);
                break;
            case 1:
                byte[] data = Base64Codec3.decode(reader.readText());
                part.getStream().write(data, 0, data.length);
                break;
        }
        // Rewinds so later readers start at the first written byte.
        part.getStream().setPosition(0L);
        return part;
    }

    // Returns the text after the XML declaration, or the whole text if there is none.
    private static String stripXmlDeclaration(ByteSink2 dataReader) {
        String text = new TextReader(dataReader).readToEnd();
        int pos = StringUtils2.indexOfMode(text, "<?xml", SequenceConstants.FOUR);
        if (pos != -1) {
            // The search resumes after the five characters of "<?xml", and the cut skips the two
            // characters of "?>". For "<?xml version='1.0'?><w/>" the result is "<w/>".
            pos = StringUtils2.indexOfFromMode(text, "?>", pos + 5, SequenceConstants.FOUR);
            if (pos != -1) {
                text = text.substring(pos + 2);
            }
        }
        return text;
    }

    @Override
    public final void load(ByteSink2 dataReader) {
        XmlWriter2 writer = new XmlWriter2(dataReader, true);
        writer.setIndenting(true);
        writer.writeRaw("<?mso-application progid=\"Word.Document\"?>");
        writer.startElement("pkg:package");
        writer.writeAttribute("xmlns:pkg", "http://schemas.microsoft.com/office/2006/xmlPackage");

        for (OpcPart part : getParts()) {
            part.getStream().setPosition(0L);
            writer.startElement("pkg:part");
            writer.writeAttribute("pkg:name", part.getPartName());
            writer.writeAttribute("pkg:contentType", part.getContentType());

            // Content types not ending in xml are Base64-encoded into binaryData. XML parts are
            // written raw inside xmlData with their declaration removed, because a declaration
            // cannot sit inside the enclosing document.
            if (!StringUtils2.endsWithMode(part.getContentType(), "xml", SequenceConstants.FOUR)) {
                writer.writeAttribute("pkg:compression", "store");
                writer.startElement("pkg:binaryData");
                writer.writeText(Base64Codec3.encode(StreamUtil.toByteArray(part.getStream())));
            } else {
                writer.startElement("pkg:xmlData");
                writer.writeRaw(stripXmlDeclaration(part.getStream()));
            }

            // Closes the data element, then the pkg:part element.
            writer.endElement();
            writer.endElement();
        }

        writer.finishDocument();
    }
}
