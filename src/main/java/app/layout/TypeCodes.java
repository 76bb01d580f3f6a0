/*
 * Maps a class to a numeric type code.
 */
package app.layout;

class TypeCodes {

    /**
     * Matching uses Class.equals, so only the exact listed classes match, and a subclass of
     * CalendarDate gets 1. IntHolder and Integer share code 9, while Object and every unmatched
     * class give 1. A null argument throws on the first equals call.
     */
    public static int typeCodeFor(Class clz) {
        if(clz.equals(Byte.class)) {
            return 6;
        } else if(clz.equals(Boolean.class)) {
            return 3;
        } else if(clz.equals(Character.class)) {
            return 4;
        } else if(clz.equals(Short.class)) {
            return 7;
        } else if(clz.equals(IntHolder.class)) {
            return 9;
        } else if(clz.equals(Integer.class)) {
            return 9;
        } else if(clz.equals(Long.class)) {
            return 11;
        } else if(clz.equals(Float.class)) {
            return 13;
        } else if(clz.equals(Double.class)) {
            return 14;
        } else if(clz.equals(String.class)) {
            return 18;
        } else if(clz.equals(Object.class)) {
            return 1;
        } else if(clz.equals(CalendarDate.class)) {
            return 16;
        }
        return 1;
    }
}
