/*
 * Maps an nFib number to a fixed version label; numbers not in the list return a fixed message
 * string instead of throwing.
 */
package app.layout2;

final class FibVersionNames {
    public static String describeFibVersion(final int nFibValue) {
        switch (nFibValue) {
            case 101:
                return "Word60ForWin";
            case 103:
                return "Word60ForMac";
            case 104:
                return "Word95";
            case 106:
                return "Value106";
            case 193:
                return "Word97";
            case 217:
                return "Word2000";
            case 257:
                return "Word2002";
            case 268:
                return "Word2003";
            case 274:
                return "Word2007";
            case 192:
                return "Word97Empty";
            case 194:
                return "Word97BiDi";
            default:
                return "Unknown NFibValue value.";
        }
    }

}
