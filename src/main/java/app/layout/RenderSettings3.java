/*
 * Plain holder of rendering settings with preset defaults; mode, count and kind start at zero.
 */
package app.layout;

class RenderSettings3 {
    int mode;
    int count;
    int kind;
    int maxWidth = 9225;
    int maxHeight = 14940;
    int marginTop = 120;
    int marginLeft = 240;
    boolean enabled = true;
    int timeout = 600;
    boolean verbose = false;
    boolean antialias = true;
    boolean smooth = true;
}
