/*
 * Maps integer style codes to the string tokens written for line, strike and border styles, and
 * renders a page into an image of scaled size. Each mapper is a plain switch with a fallback for
 * codes it does not list.
 */
package app.layout;

import app.core.Color2;

import app.layout.ImageGraphics;
import app.font.cff.ImageFactory;

class LineStyles {
    /**
     * Shared style built without a workbook.
     */
    static final CellStyle2 defaults;

    static {
        defaults = new CellStyle2((Workbook2) null);
    }

    /**
     * Only the two listed codes give a token; any other code gives an empty string, not null.
     */
    static String ctrTag(final int n) {
        String s = "";
        switch (n) {
            case 1802: {
                s = "ctr";
                break;
            }
            case 528: {
                s = "b";
                break;
            }
        }
        return s;
    }

    static void renderToImage(final PageRecord operator, final ByteStream byteStream, final RenderDevice workbook2, final RenderSettings renderSettings, final int[] array) {
        // Each side is the page dimension times the scale, rounded up, plus one. A width of 100 at
        // scale 1.5 gives 151.
        final ConverterFactory factory = ImageFactory.create((int) Math.ceil(operator.width * renderSettings.getPageWidth()) + 1, (int) Math.ceil(operator.height * renderSettings.getPageHeight()) + 1, renderSettings.getMagicId());
        // The caller's array, which needs at least two slots, receives the size the factory
        // actually created.
        array[0] = factory.getSize().getWidth();
        array[1] = factory.getSize().getHeight();
        final ImageGraphics graphics = ImageGraphics.create(factory);
        graphics.setQuality(2);
        graphics.setBackground(Color2.TRANSPARENT);
        workbook2.paint(operator, graphics);
        workbook2.release();
        factory.flush();
        graphics.finish();
        graphics.dispose();
    }

    /**
     * Codes other than the two listed fall back to "l", so this never returns null.
     */
    static String sideTag(final int n) {
        String s = null;
        switch (n) {
            default: {
                s = "l";
                break;
            }
            case 259: {
                s = "r";
                break;
            }
            case 1802: {
                s = "ctr";
                break;
            }
        }
        return s;
    }

    /**
     * Only codes 2 and 4 give "dbl"; every other code, including negatives, gives "sng".
     */
    static String compoundName(final int n) {
        String s = null;
        switch (n) {
            default: {
                s = "sng";
                break;
            }
            case 2:
            case 4: {
                s = "dbl";
                break;
            }
        }
        return s;
    }

    /**
     * Only code 0 is single; every other code maps to "dblStrike".
     */
    static String strikeName(final int n) {
        String str = null;
        switch (n) {
            default: {
                str = "dblStrike";
                break;
            }
            case 0: {
                str = "sngStrike";
                break;
            }
        }
        return str;
    }

    /**
     * Several codes share the middle value, and unlisted codes fall back to the numerically
     * smallest one.
     */
    static String penWidthEmu(final int n) {
        String s = null;
        switch (n) {
            default: {
                s = "12700";
                break;
            }
            case 8:
            case 10:
            case 12:
            case 2: {
                s = "28575";
                break;
            }
            case 5: {
                s = "38100";
                break;
            }
        }
        return s;
    }

    /**
     * Only single bit values match: a combined mask such as 3 (1|2) matches no case and gives an
     * empty string.
     */
    static String borderSideTag(final int n) {
        String s = null;
        switch (n) {
            default: {
                s = "";
                break;
            }
            case 1: {
                s = "a:lnL";
                break;
            }
            case 16: {
                s = "a:lnTlToBr";
                break;
            }
            case 2: {
                s = "a:lnR";
                break;
            }
            case 32: {
                s = "a:lnBlToTr";
                break;
            }
            case 4: {
                s = "a:lnT";
                break;
            }
            case 8: {
                s = "a:lnB";
                break;
            }
        }
        return s;
    }

    /**
     * Unlisted codes such as 0, 6 or 14 give an empty string; most presets are shared by two or
     * three codes.
     */
    static String dashPresetName(final int n) {
        String str = null;
        switch (n) {
            default: {
                str = "";
                break;
            }
            case 13: {
                str = "lgDash";
                break;
            }
            case 4:
            case 7: {
                str = "sysDot";
                break;
            }
            case 1:
            case 5:
            case 2: {
                str = "solid";
                break;
            }
            case 3:
            case 8: {
                str = "sysDash";
                break;
            }
            case 9:
            case 10: {
                str = "sysDashDot";
                break;
            }
            case 11:
            case 12: {
                str = "sysDashDotDot";
            }
        }
        return str;
    }
}
