package app.layout;

/**
 * The marker format of a series (the MarkerFormat record of a chart series format, MS-XLS): the
 * marker type (0 none, 1 square, 2 diamond, 3 triangle, 4 X, 5 star, 6 Dow-Jones, 7 standard
 * deviation, 8 circle, 9 plus), its size in twips (40 to 1440, 100 by default = 5 points),
 * whether the automatic marker is used, and whether the fill and the border are drawn. A new
 * format is the automatic one.
 */
class MarkerFormat {

    private int type;

    private int size = 100;

    private boolean automatic = true;

    private boolean showFill = true;

    private boolean showBorder = true;
}
