package app.layout;

import java.util.HashMap;

/**
 * One colour stop of a gradient as the chart formats keep it (GradientInfo's stops,
 * Properties.toFormatInfo, CellValue2.toValue): the workbook context its colour resolves in, the
 * colour as read (fill, a ColorSpec), and further stop properties by key (key 2: the colour given as
 * an ARGB value, as Transformer's default gradient sets it).
 */
class Shape2 {

    /** The workbook context the colour resolves in. */
    final Context2 context;

    /** The stop's colour as read; null when it is given by properties only. */
    ColorSpec fill;

    final Props properties = new Props();

    Shape2(Context2 context) {
        this(context, null);
    }

    Shape2(Context2 context, ColorSpec fill) {
        this.context = context;
        this.fill = fill;
    }

    /** Integer stop properties by key. */
    static final class Props {

        private final HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();

        void set(int key, int value) {
            this.values.put(key, value);
        }

        boolean has(int key) {
            return this.values.containsKey(key);
        }

        int get(int key, int defaultValue) {
            Integer value = this.values.get(key);
            return value == null ? defaultValue : value;
        }
    }
}
