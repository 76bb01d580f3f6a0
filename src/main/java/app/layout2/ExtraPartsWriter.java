/*
 * Emits two extra RTF groups through the context's RtfWriter2, and only when the context's font
 * flag is set. The colour scheme mapping comes first: fixed XML text, encoded to bytes inside a
 * \*\colorschememapping group. The latent style table follows: its defaults are written once, then
 * each named style lists only the attributes that differ from them. Each group ends with a line
 * break.
 */
package app.layout2;

import app.core.StringUtils3;
import app.core.TextEncoding;

/**
 * Writes the parts Word 2007 and later put after the theme data at the end of an RTF file: the
 * colour scheme mapping (the w:clrSchemeMapping part as hex) and the latent style table.
 */
final class ExtraPartsWriter {
    private ExtraPartsWriter() {
    }

    private static final String COLOR_SCHEME_MAPPING =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
        + "<w:clrSchemeMapping xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
        + " bg1=\"light1\" t1=\"dark1\" bg2=\"light2\" t2=\"dark2\" accent1=\"accent1\" accent2=\"accent2\""
        + " accent3=\"accent3\" accent4=\"accent4\" accent5=\"accent5\" accent6=\"accent6\""
        + " hyperlink=\"hyperlink\" followedHyperlink=\"followedHyperlink\"/>";

    static void writeExtras(ConversionContext ctx) {
        // Like the theme data, these parts belong to the newer format only.
        if (!ctx.hasFontFlag()) {
            return;
        }
        writeColorSchemeMapping(ctx.getFontMapper());
        writeLatentStyles(ctx.getFontMapper(), ctx.getDocumentModel().getStyleCollection().getLatentStyles());
    }

    private static void writeColorSchemeMapping(RtfWriter2 writer) {
        writer.openNamedGroup("\\*\\colorschememapping");
        writer.writeSpace();
        // Code page 65001 is UTF-8, which matches the encoding the XML text declares in its
        // prologue.
        writer.writeBytes(TextEncoding.forCodePage(65001).encode(COLOR_SCHEME_MAPPING));
        writer.closeGroup();
        writer.writeLineBreak();
    }

    /**
     * {\*\latentstyles\lsdstimax..defaults{\lsdlockedexcept exceptions}}: each exception lists
     * the attributes that differ from the defaults, then the style name and a semicolon.
     */
    private static void writeLatentStyles(RtfWriter2 writer, LatentStyles latent) {
        writer.openNamedGroup("\\*\\latentstyles");
        writer.writeControlWord("\\lsdstimax", latent.getDeclaredCount());
        writer.writeControlWord("\\lsdlockeddef", latent.isDefLocked() ? 1 : 0);
        writer.writeControlWord("\\lsdsemihiddendef", latent.isDefSemiHidden() ? 1 : 0);
        writer.writeControlWord("\\lsdunhideuseddef", latent.isDefUnhideWhenUsed() ? 1 : 0);
        writer.writeControlWord("\\lsdqformatdef", latent.isDefQFormat() ? 1 : 0);
        writer.writeControlWord("\\lsdprioritydef", latent.getDefUiPriority());
        // This group nests inside \*\latentstyles, so the two closeGroup calls at the end must
        // close it first and the outer group second.
        writer.openNamedGroup("\\lsdlockedexcept");
        for (int i = 0; i < latent.size(); i++) {
            StyleDescriptor style = latent.get(i);
            // A style with no name resolves to "" and is skipped entirely, because an exception
            // entry is identified only by its name.
            String name = HashUtil.styleName(style.getStyleIdentifier(), "");
            if (!StringUtils3.isNotEmpty(name)) {
                continue;
            }
            // Each attribute is written only when it differs from the table default. For example,
            // a style that is semi-hidden under a default of false writes \lsdsemihidden1, while a
            // style that matches the default writes nothing.
            if (style.isSemiHidden() != latent.isDefSemiHidden()) {
                writer.writeControlWord("\\lsdsemihidden", style.isSemiHidden() ? 1 : 0);
            }
            if (style.isUnhideWhenUsed() != latent.isDefUnhideWhenUsed()) {
                writer.writeControlWord("\\lsdunhideused", style.isUnhideWhenUsed() ? 1 : 0);
            }
            if (style.isQuickStyle() != latent.isDefQFormat()) {
                writer.writeControlWord("\\lsdqformat", style.isQuickStyle() ? 1 : 0);
            }
            if (style.getIndent() != latent.getDefUiPriority()) {
                writer.writeControlWord("\\lsdpriority", style.getIndent());
            }
            if (style.isPrimary() != latent.isDefLocked()) {
                writer.writeControlWord("\\lsdlocked", style.isPrimary() ? 1 : 0);
            }
            // The name uses the writer's semicolon escaping, and endStatement then ends this
            // style's entry.
            writer.writeEscapedText(name, RtfWriter2.ESCAPE_SEMICOLON);
            writer.endStatement();
        }
        writer.closeGroup();
        writer.closeGroup();
        writer.writeLineBreak();
    }
}
