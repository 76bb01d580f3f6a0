/*
 * Emits the office:font-face-decls block. writeFontFaceDecls, also reached through write, opens
 * the container on the document's writer and writes one style:font-face for each Profile in the
 * document's style source before closing it. Each face uses its name as both style:name and
 * svg:font-family, and takes its pitch and generic family from StyleValueMapper. A profile whose
 * numeric value is 2 also gets the x-symbol charset.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;

final class BulletWriter {
    private DocumentContext5 document;

    BulletWriter(final DocumentContext5 document) {
        this.document = document;
    }

    private void writeFontFace(final Profile profile) {
        // Unnamed profiles produce no element at all, so every face written has a non-empty
        // style:name.
        if (!StringUtils3.isNotEmpty(profile.getName())) {
            return;
        }
        final OdfXmlWriter writer = this.document.getWriter();
        writer.startElement("style:font-face");
        writer.writeAttribute("style:name", profile.getName());
        writer.writeAttribute("svg:font-family", StringUtils2.format("{0}", profile.getName()));
        writer.writeAttribute("style:font-pitch", StyleValueMapper.pitchName(profile.getWeight()));
        writer.writeAttribute("style:font-family-generic", StyleValueMapper.fontFamilyName(profile.getScale()));
        if (profile.getNumericValue() == 2) {
            writer.writeAttribute("style:font-charset", "x-symbol");
        }
        writer.endElement();
    }

    final void writeFontFaceDecls() {
        final XmlWriter2 writer = this.document.getWriter();
        writer.startElement("office:font-face-decls");
        final FontTable2 fontSource = this.document.getDocument().getStyles();
        for (final Profile profile : fontSource) {
            writeFontFace(profile);
        }
        writer.endElement();
    }

    /**
     * Same as {@link #writeFontFaceDecls()}: the font declarations of content.xml, which come
     * before office:automatic-styles (ContentXmlWriter.writeDocument).
     */
    final void write() {
        writeFontFaceDecls();
    }

}
