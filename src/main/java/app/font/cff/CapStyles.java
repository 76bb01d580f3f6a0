package app.font.cff;

class CapStyles {
    /**
     * Convert cap style to readable string
     *
     * @param capStyle cap style code
     * @return cap style as string
     */
    public static String capStyleName(int capStyle) {
        switch (capStyle) {

            case 0:
                return "Butt";

            case 1:
            case 17:
                return "Square";

            case 2:
            case 18:
                return "Round";

            case 3:
            case 240:
            case 255:
                return "Butt";

            default:
                return "Butt";
        }
    }

    public static String buttOrRound(int capStyle) {
        switch (capStyle) {

            case 2:
                return "Round";

            default:
                return "Butt";
        }
    }


}
