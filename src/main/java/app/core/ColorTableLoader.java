/*
 * Reads a colour table from the loader context and hands it to a shader. init must run before
 * buildPalette. It reads a box, the entry count, the flags and the fill mode, then for each entry
 * one int pair and four 16-bit channels, ignoring the fourth. Last, the GradientFill chosen by the
 * fill mode reads its own data using the flags.
 */
package app.core;

import java.util.ArrayList;

final class ColorTableLoader extends AbstractLoader {
    private Color2[] colors;
    private long[] values;
    private GradientFill table;

    @Override
    protected final void init() {
        getContext().readBox();
        int count = getContext().readInt();
        int flags = getContext().readInt();
        int fillMode = getContext().readInt();
        ArrayList<Long> valueList = new ArrayList<>();
        ArrayList<Color2> colorList = new ArrayList<>();
        int i = 0;
        while (i < count) {
            long value = getContext().readIntPair();
            valueList.add(value);
            // Masking with 65535 reads each short as unsigned.
            int red10 = getContext().readShort() & 65535;
            int green10 = getContext().readShort() & 65535;
            int blue10 = getContext().readShort() & 65535;
            getContext().readShort();
            colorList.add(new Color2(red10 / 255, green10 / 255, blue10 / 255));
            i++;
        }
        this.values = new long[valueList.size()];
        for (int j = 0; j < this.values.length; j++) {
            this.values[j] = valueList.get(j);
        }
        this.colors = colorList.toArray(new Color2[0]);
        this.table = GradientFill.forFillMode(fillMode);
        this.table.apply(getContext(), flags);
    }

    public final Options buildPalette() {
        return this.table.createShader(this.values, this.colors);
    }
}
