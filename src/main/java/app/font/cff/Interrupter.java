package app.font.cff;

import app.layout.Size;

import java.util.ArrayList;

/**
 * The records of a metafile in playback order, with the size of the picture they draw.
 */
public class Interrupter {
    private final ArrayList<Operator> records = new ArrayList<Operator>();
    private Size size;

    public Interrupter(Size size) {
        this.size = size;
    }

    public void add(Operator record) {
        this.records.add(record);
    }

    public int getCount() {
        return this.records.size();
    }

    public Operator get(int index) {
        return this.records.get(index);
    }

    public Size getSize() {
        return this.size;
    }

    public void setSize(Size size) {
        this.size = size;
    }
}
