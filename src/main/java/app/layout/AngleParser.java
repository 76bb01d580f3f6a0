/*
 * Turns an angle written with a deg, grad, rad or turn suffix into degrees in result[0], and
 * returns false with 0 for any other text; result needs at least one element.
 */
package app.layout;


class AngleParser
{
    public static boolean parseAngle(String text, float[] result)
    {
        String trim = text.trim();

        if (trim.endsWith("deg"))
        {
            // Every deg occurrence and every tilde are removed, and the rest is parsed with the
            // invariant format, so 45deg gives 45.
            String deg = StringUtil.replace(trim, "deg", "");
            result[0] = AngleMath.parseFloat((StringUtil.replace(deg, "~", "")).trim(), CodecRegistry.getInvariant());
            return true;
        }
        else if (trim.endsWith("grad"))
        {
            String deg = StringUtil.replace(trim, "grad", "");
            // One grad is 0.9 degrees, so 200grad gives 180.
            result[0] = (float) (0.9f * AngleMath.parseFloat((StringUtil.replace(deg, "~", "")).trim(), CodecRegistry.getInvariant()));
            return true;
        }
        else if (trim.endsWith("rad"))
        {
            // This branch is reached only after the grad test fails, which matters because grad
            // text also ends in rad.
            String deg = StringUtil.replace(trim, "rad", "");
            result[0] = (float) (57.29577951308232 * AngleMath.parseFloat((StringUtil.replace(deg, "~", "")).trim(), CodecRegistry.getInvariant()));
            return true;

        }
        else if (trim.endsWith("turn"))
        {
            String deg = StringUtil.replace(trim, "turn", "");
            result[0] = (float) (360F * AngleMath.parseFloat((StringUtil.replace(deg, "~", "")).trim(), CodecRegistry.getInvariant()));
            return true;
        }
        else
        {
            // A bare number with no unit also lands here.
            result[0] = 0;
            return false;
        }

    }
}

;
