/*
 * Tests buffered bytes against format checks from ImageFormats, and renders a small sample shape
 * to image bytes. Each private matcher rewinds the buffer to position 0 before its test and treats
 * a premature end of data as no match, so matchers can be chained on one buffer in any order.
 * isFontData also tries to normalize the whole byte array when no check matches.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.BitmapCreationException;
import app.core.ImageFormats;
import app.core.LongOps;
import app.core.StreamUtil;
import java.io.EOFException;

final class FontSniffer
{

    private static boolean matchesFormatA(Buffer2 buffer) {
        try {

            buffer.setPosition(0L);
            return ImageFormats.isFormatA(buffer);
        } catch(EOFException e) {
            return false;
        }
    }


    private static boolean matchesFormatB(Buffer2 buffer) {
        try {

            buffer.setPosition(0L);
            return ImageFormats.isFormatB(buffer);
        } catch(EOFException e) {
            return false;
        }
    }


    private static boolean matchesFormatC(Buffer2 buffer) {
        try {

            buffer.setPosition(0L);
            return ImageFormats.isFormatC(buffer);
        } catch(EOFException e) {
            return false;
        }
    }


    private static boolean matchesFormatD(Buffer2 buffer) {
        try {

            buffer.setPosition(0L);
            if(ImageFormats.isFormatD(buffer))
                return true;
        } catch(EOFException e) {

        }

        return false;
    }


    private static boolean matchesFormatE(Buffer2 buffer) {
        try {

            buffer.setPosition(0L);
            if(ImageFormats.isFormatE(buffer))
                return true;
        } catch(EOFException e) {

        }

        return false;
    }


    private static boolean matchesFormatF(Buffer2 buffer) {
        try {

            buffer.setPosition(0L);
            if(ImageFormats.isFormatF(buffer))
                return true;
        } catch(EOFException e) {

        }

        return false;
    }


    /**
     * Null gives false. Otherwise formats D, E, F, B and C are tried in that order, stopping at
     * the first match.
     */
    static boolean isKnownFontFormat(Buffer2 buffer) {
        if(buffer == null)
            return false;

        return (matchesFormatD(buffer) || 
            matchesFormatE(buffer) || 
            matchesFormatF(buffer) || 
            matchesFormatB(buffer) || 
            matchesFormatC(buffer));
    }


    /**
     * Tries formats D, E, F and A on the buffer. If none matches, it reads all the bytes and
     * accepts them if IconLoader can normalize them or isFormatData recognizes them. A
     * RuntimeException on this last path counts as no match.
     */
    static boolean isFontData(Buffer2 buffer) {
        if(buffer == null)
            return false;

        if(matchesFormatD(buffer))
            return true;
        if(matchesFormatE(buffer))
            return true;
        if(matchesFormatF(buffer))
            return true;
        if(matchesFormatA(buffer))
            return true;
        try {

            byte[] bytes = buffer.getBytes();
            return (isDecodable(bytes) || ImageFormats.isFormatData(bytes));
        } catch(RuntimeException e) {
            return false;
        }
    }


    // Renders a 10x10 shape, optionally with a smaller black filled square inside, to image bytes.
    static byte[] buildSampleImage(Document document, boolean withMarker) {
        GroupShape coordinateSystem = new GroupShape(document);
        coordinateSystem.setSize(9.0D, 9.0D);
        coordinateSystem.setRawBounds(LongOps.fromInts(10, 10));
        ChartPart outer = new ChartPart(document, 3);
        outer.setWidth(10.0D);
        outer.setHeight(10.0D);
        coordinateSystem.appendChild(outer);
        if(withMarker) {
            // The marker is placed at offset 2.5 with size 5, so it sits centred in the 10 by 10
            // outer shape: 2.5 + 5 + 2.5 = 10.
            ChartPart marker = new ChartPart(document, 3);
            marker.setWidth(5.0D);
            marker.setHeight(5.0D);
            marker.setLeft(2.5D);
            marker.setTop(2.5D);
            marker.setFillColor(-16777216);
            marker.setFillVisible(true);
            coordinateSystem.appendChild(marker);
        }
        PageDrawer drawer = new ShapeDrawing(coordinateSystem);
        Buffer2 buffer = new Buffer2();
        drawer.drawStream(buffer, new ImageSaveOptions(101));
        return StreamUtil.toByteArray(buffer);
    }


    /**
     * Null or empty input gives false without building a buffer, and the temporary buffer is
     * closed whether isFontData returns or throws.
     */
    static boolean isFontBytes(byte[] bytes) {
        if(bytes == null || bytes.length == 0)
            return false;
        Buffer2 buffer = new Buffer2(bytes);
        try {
            return isFontData(buffer);
        } finally {
            buffer.close();
        }
    }


    /**
     * Returns null instead of throwing when IconLoader raises BitmapCreationException; isDecodable
     * relies on that null.
     */
    static byte[] unwrapBytes(byte[] bytes) {
        try {
            return IconLoader.normalize(bytes);
        } catch(BitmapCreationException e) {
            return null;
        }
    }


    private static boolean isDecodable(byte[] bytes) {
        return (unwrapBytes(bytes) != null);
    }
}
