/*
 * Draws signature-line images as drawing operations on a fixed 192.75 by 96.75 canvas and renders
 * them to bytes through ImageWriter. Each entry point builds a fresh Options list and adds pieces
 * through the add* helpers: signer lines, then the signer name and signature image, then an
 * invalid mark or a date. It then hands the list to renderToBytes. Text lines pass through
 * truncateText so they fit a fixed width with a trailing ellipsis.
 */
package app.layout2;

import app.core.DateTimeFormatter;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.FontFactory;
import app.core.FontLayout;
import app.core.FontLoader;
import app.core.ImageFormats;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.PathElement;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextShape;

final class SignatureStamp {
    /**
     * Keeps only the first line, then shortens it to fit 182.25 units including "...". A guess
     * proportional to the width is corrected one character at a time. Example: 100 characters
     * measuring 300 with a 12-wide ellipsis give limit 170.25 and a first guess of floor(56.75) =
     * 56 characters.
     */
    private static String truncateText(String text, FontLayout font) {
        int index = StringUtils2.indexOfAny(text, new char[]{'\r', '\n'});
        if (index >= 0) {
            text = StringUtils2.trimTrailing(text.substring(0, index + 0));
        }
        float width = font.measureWidth(text);
        if (width <= 182.25F) {
            return text;
        }
        float limit = 182.25F - font.measureWidth("...");
        int cut = (int) Math.floor(text.length() * limit / width);
        float cutWidth = font.measureWidth(text.substring(0, cut + 0));
        int direction = DecimalMath.signum(cutWidth - limit);
        // If the guess is too wide, characters are removed until the width is at or under the
        // limit. If it is too narrow, characters are added until the width reaches or passes the
        // limit, and the check below then backs off one character.
        if (direction != 0) {
            // step the cut until the width crosses the limit
            while (direction == DecimalMath.signum(cutWidth - limit)) {
                cut -= direction;
                cutWidth = font.measureWidth(text.substring(0, cut + 0));
            }
            if (cutWidth > limit) {
                --cut;
            }
        }
        return text.substring(0, cut + 0) + "...";
    }

    static byte[] renderSignatureImage(PartIdentity part) {
        Environment2 entry = part.lookupEntry();
        // Without an image, the entry's fallback bytes are returned as they are and nothing is
        // drawn.
        if (entry.getImage() == null) {
            return entry.getFallbackBytes();
        }
        return renderSignedDocument(part.getGuid(), part.getRevisionGuid(), Environment2.formatSigner(entry.getKeyName()), entry.getImage(), part.getProperties().getDocument().getSettings());
    }

    static byte[] renderCommentedImage(PartIdentity part) {
        Environment2 entry = part.lookupEntry();
        // The date is drawn only when the part is enabled.
        return renderFullSignature(part.getGuid(), part.getRevisionGuid(), Environment2.formatSigner(entry.getKeyName()), entry.getImage(), entry.getStampBytes(), part.isEnabled(), part.getProperties().getDocument().getSettings());
    }

    private static byte[] renderToBytes(Options options, FontFactory fonts) {
        ImageSaveOptions saveOptions = new ImageSaveOptions(103);
        saveOptions.setEmbedFonts(false);
        Buffer2 buffer = new Buffer2();
        try {
            // Fonts are not embedded. The buffer is rewound to 0 so toBytes reads everything
            // written, and it is closed even if writing fails.
            ImageWriter.write(options, FloatPacker.pack(192.75F, 96.75F), buffer, saveOptions, null, fonts);
            buffer.seek(0L);
            byte[] bs = StreamUtil.toBytes(buffer);
            return bs;
        }
        finally {
            buffer.close();
        }
    }

    private static FontLayout chooseFont(FontFactory fonts, float size) {
        // Asks for the preferred family first; if the returned font's name doesn't start with that
        // family, the second family is used instead.
        FontLayout font = fonts.createFont("Segoe UI", size, 0);
        if (StringUtils3.startsWith(font.getFontName(), "Segoe UI")) {
            return font;
        }
        return fonts.createFont("Arial", size, 0);
    }

    private static void addInvalidSignatureMark(Options options, FontFactory fonts) {
        byte[] bs;
        // The mark image is read from an embedded resource. The stream is closed in finally even
        // if reading fails, and a null stream is skipped at close.
        ByteSink2 stream = FontLoader.loadStreamFor("Aspose.Words.Resources.InvalidSignature.png", Document.class);
        try {
            bs = StreamUtil.toBytes(stream);
        }
        finally {
            if (stream != null) {
                stream.close();
            }
        }
        options.add(new PdfStreamObject(PackedPoint.pack(7.5F, 1.5F), FloatPacker.pack(10.5F, 10.5F), bs));
        FontLayout font = SignatureStamp.chooseFont(fonts, 8.25F);
        options.add(new TextShape(font, Color2.RED, Color2.TRANSPARENT, PackedPoint.pack(27.0F, 11.25F), SignatureStamp.truncateText("Invalid signature", font), 0.0F));
    }

    private static void addSignerLines(Options options, FontFactory fonts, String first, String second) {
        FontLayout font = SignatureStamp.chooseFont(fonts, 25.0F);
        options.add(new TextShape(font, Color2.BLACK, Color2.TRANSPARENT, PackedPoint.pack(6.75F, 51.0F), "X", 0.0F));
        PathElement path = PathElement.fromRectangle(new Rectangle(0.0F, 56.0F, 192.0F, 1.5F));
        path.setClip(new ColorOperator(Color2.BLACK));
        options.add(path);
        FontLayout font2 = SignatureStamp.chooseFont(fonts, 8.25F);
        options.add(new TextShape(font2, Color2.BLACK, Color2.TRANSPARENT, PackedPoint.pack(7.5F, 68.25F), SignatureStamp.truncateText(first, font2), 0.0F));
        options.add(new TextShape(font2, Color2.BLACK, Color2.TRANSPARENT, PackedPoint.pack(7.5F, 80.25F), SignatureStamp.truncateText(second, font2), 0.0F));
    }

    private static void addSignatureDetails(Options options, FontFactory fonts, String first, String second, String signer, byte[] bs) {
        SignatureStamp.addSignerLines(options, fonts, first, second);
        FontLayout font2 = SignatureStamp.chooseFont(fonts, 8.25F);
        // The signer line continues the same 12-unit spacing at y 92.25.
        options.add(new TextShape(font2, Color2.BLACK, Color2.TRANSPARENT, PackedPoint.pack(7.5F, 92.25F), SignatureStamp.truncateText(StringUtils2.format("Signed by: {0}", signer), font2), 0.0F));
        PageBox page = ImageFormats.readImageInfo(bs);
        // The signature image is scaled to a fixed height of 33.75, with its width in proportion.
        long packed = SignatureStamp.computeAspectWidth(page.getWidth(), page.getHeight());
        options.add(new PdfStreamObject(PackedPoint.pack(30.75F, 18.75F), packed, bs));
    }

    private static void addSignatureComment(CalendarDate date, FontFactory fonts, Options options) {
        FontLayout font = SignatureStamp.chooseFont(fonts, 8.25F);
        String s = DateTimeFormatter.format(date, "G");
        options.add(new TextShape(font, Color2.BLACK, Color2.TRANSPARENT, PackedPoint.pack(144.0F, 11.25F), SignatureStamp.truncateText(s, font), 0.0F));
    }

    static byte[] renderSignatureSummary(PartIdentity part) {
        FontFactory fonts = part.getProperties().getDocument().getSettings();
        Options options = new Options();
        SignatureStamp.addSignerLines(options, fonts, part.getGuid(), part.getRevisionGuid());
        return SignatureStamp.renderToBytes(options, fonts);
    }

    private static byte[] renderSignedDocument(String first, String second, String signer, byte[] image, FontFactory fonts) {
        Options options;
        options = new Options();
        SignatureStamp.addSignatureDetails(options, fonts, first, second, signer, image);
        // This variant always adds the invalid-signature mark after the details.
        SignatureStamp.addInvalidSignatureMark(options, fonts);
        return SignatureStamp.renderToBytes(options, fonts);
    }

    private static byte[] renderFullSignature(String first, String second, String signer, byte[] image, CalendarDate date, boolean showDate, FontFactory fonts) {
        Options options = new Options();
        SignatureStamp.addSignatureDetails(options, fonts, first, second, signer, image);
        if (showDate) {
            SignatureStamp.addSignatureComment(date, fonts, options);
        }
        return SignatureStamp.renderToBytes(options, fonts);
    }

    private static long computeAspectWidth(float width, float height) {
        // Heights under 1 give a packed size of 0 instead of dividing by a near-zero height.
        // Example: a 200 by 100 image gives width 200 * 33.75 / 100 = 67.5 at height 33.75.
        if (height < 1.0F) {
            return 0L;
        }
        return FloatPacker.pack(width * (33.75F / height), 33.75F);
    }
}
