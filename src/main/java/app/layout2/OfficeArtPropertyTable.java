package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

/**
 * The property table of an OfficeArt shape (an FOPT record body): a list of properties ordered by
 * id. Each is written as a six-byte header (the id with its blip and complex bits, then the value)
 * and the data of the complex properties follows all the headers, in the same order.
 * Simple properties are SpacerBox items (the value is their level); complex ones are
 * ValueRecord3 items whose value is the length of their data.
 */
final class OfficeArtPropertyTable {
    /** Header bit: the value is a blip id. */
    private static final int BLIP_FLAG = 0x4000;

    /** Header bit: the property has data after the headers. */
    private static final int COMPLEX_FLAG = 0x8000;

    /** Ids whose values are blip ids: pib, fillBlip, lineFillBlip. */
    private static final int[] blipIds = {260, 390, 453};

    /** Complex ids that hold an array (IMsoArray). */
    private static final int[] arrayIds = {325, 326, 337, 338, 341, 342, 343, 407, 463, 899};

    /** Complex ids that hold a zero-terminated UTF-16 string. */
    private static final int[] stringIds = {192, 193, 197, 261, 391, 455, 896, 897, 909, 910, 914, 915};

    /** The complex id of the shape's hyperlink. */
    private static final int HYPERLINK_ID = 898;

    private final ArrayList<Indexed> properties = new ArrayList<Indexed>();

    final void clear() {
        this.properties.clear();
    }

    /**
     * The number of properties.
     */
    final int size() {
        return this.properties.size();
    }

    final Indexed get(int index) {
        return this.properties.get(index);
    }

    /**
     * The property with the given id, or null.
     */
    final Indexed find(int id) {
        for (Indexed property : this.properties) {
            if (property.getIndex() == id) {
                return property;
            }
        }
        return null;
    }

    /**
     * The number of bytes the table takes when written.
     */
    final int getByteLength() {
        int length = 0;
        for (Indexed property : this.properties) {
            length += 6;
            if (property.isEnabled()) {
                length += ((ValueRecord3) property).getValue();
            }
        }
        return length;
    }

    final void addIntProperty(int id, int value) {
        add(new SpacerBox(id, value));
    }

    final void addStringProperty(int id, String value) {
        add(new TextLineNode(id, value));
    }

    /**
     * Puts the property in id order; one that has the same id is replaced.
     */
    final void add(Indexed property) {
        int i = 0;
        while (i < this.properties.size() && this.properties.get(i).getIndex() < property.getIndex()) {
            i++;
        }
        if (i < this.properties.size() && this.properties.get(i).getIndex() == property.getIndex()) {
            this.properties.set(i, property);
        } else {
            this.properties.add(i, property);
        }
    }

    /**
     * Reads count properties: first all the headers, then the data of the complex ones. The
     * length is the record's, so data that would run past it is not read.
     */
    final void read(DataReader reader, int length, int count) {
        ArrayList<ValueRecord3> complex = new ArrayList<ValueRecord3>();
        int remaining = length - 6 * count;
        for (int i = 0; i < count; i++) {
            int header = reader.readUnsignedShort();
            int value = reader.readInt();
            int id = header & 0x3fff;
            if ((header & COMPLEX_FLAG) != 0) {
                ValueRecord3 record = createComplex(id, value);
                complex.add(record);
                this.properties.add(record);
            } else {
                this.properties.add(new SpacerBox(id, value));
            }
        }
        for (ValueRecord3 record : complex) {
            if (record.getValue() == 0) {
                continue;
            }
            if (record.getValue() < 0 || record.getValue() > remaining) {
                break;
            }
            record.apply(reader);
            remaining -= record.getValue();
        }
    }

    final void write(PrimitiveWriter writer) {
        for (Indexed property : this.properties) {
            int header = property.getIndex();
            if (contains(blipIds, header)) {
                header |= BLIP_FLAG;
            }
            if (property.isEnabled()) {
                writer.writeShort((short) (header | COMPLEX_FLAG));
                writer.writeInt(((ValueRecord3) property).getValue());
            } else {
                writer.writeShort((short) header);
                writer.writeInt(property.getLevel());
            }
        }
        for (Indexed property : this.properties) {
            if (property.isEnabled()) {
                ((ValueRecord3) property).write(writer);
            }
        }
    }

    private static ValueRecord3 createComplex(int id, int length) {
        if (id == HYPERLINK_ID) {
            return new HyperlinkRecord(id, length);
        }
        if (contains(arrayIds, id)) {
            return new ShapeTable2(id, length);
        }
        if (contains(stringIds, id)) {
            return new TextLineNode(id, length);
        }
        return new BinaryBlobRecord(id, length);
    }

    private static boolean contains(int[] ids, int id) {
        for (int candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }
}
