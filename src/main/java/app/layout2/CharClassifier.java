/*
 * Decides, for a character code and a code page, whether the character passes a check built from
 * two fixed sets of codes. Codes below 160 or above 255 always pass. Inside that range the result
 * depends on the code page and on membership in the two sets.
 */
package app.layout2;

final class CharClassifier
{
    private static boolean isCharClassA(int ch)
    {
        switch (ch)
        {
            case 'à':
            case 'á':
            case 'ì':
            case 'í':
            case 'ò':
            case 'ó':
            case 'ù':
            case 'ú':
            case 'ü':
            case 'è':
            case 'é':
            case 'ê':
                return true;

            default:
                return false;
        }
    }

    private static boolean isCharClassB(int ch2)
    {
        switch (ch2)
        {
            case 161:
            case 164:
            case 170:
            case 173:
            case 215:
            case 247:
            case 252:
            case 167:
            case 168:
            case 224:
            case 225:
            case 236:
            case 237:
            case 242:
            case 243:
            case 249:
            case 250:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
            case 188:
            case 189:
            case 190:
            case 191:
            case 232:
            case 233:
            case 234:
                return true;

            default:
                return false;
        }
    }

    static boolean isPlainChar(int ch, int codePage)
    {
        // Characters outside the upper half of a single-byte code page always pass.
        if (ch < 160 || ch > 255)
            return true;

        // On a multi-byte page, on page 1024, or for a code outside the first set, the answer is
        // membership in the second set: 161 passes and 200 fails. Only a first-set code on any
        // other page reaches the false below, so 224 fails there but passes on a multi-byte page.
        if (CodePages.isMultiByte(codePage) || codePage == 1024 || !isCharClassA(ch))
            return isCharClassB(ch);

        return false;
    }
}
