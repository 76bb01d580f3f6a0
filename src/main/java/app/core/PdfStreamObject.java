package app.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A stream object keyed by object number and generation. It holds data bytes, an optional owner
 * and an annotation list that is only created when first requested.
 */
public class PdfStreamObject extends Document implements Cloneable {

    private boolean modified;
    private Collection<StreamFilter> annotations;
    private long objectNumber = 0;
    private long generation = 0;
    private Insets owner;
    private byte[] data;

    public PdfStreamObject(long objectNumber, long generation, byte[] data) {
        this(objectNumber, generation, data, null);
    }

    public PdfStreamObject(long objectNumber, long generation, byte[] data, Insets owner) {
        this.objectNumber = objectNumber;
        this.generation = generation;
        this.owner = owner;
        BitmapImage.identity(data);
        this.data = data;
    }

    /**
     * Copies the object, then replaces its data with the no-image bytes and detaches the owner.
     */
    public static PdfStreamObject emptyCopy(PdfStreamObject n) {
        PdfStreamObject n2 = (PdfStreamObject) n.cloneObject();
        n2.data = ImageFormats.getNoImageBytes();
        n2.owner = null;
        return n2;
    }

    /** The packed position (x low, y high) of the image: the location of {@link #getReference()}. */
    public final long getPosition() {
        return this.objectNumber;
    }

    /** The packed size (width low, height high) of the image: the size of {@link #getReference()}. */
    public final long getSize() {
        return this.generation;
    }

    /** A copy of this node, sharing its data, owner and annotations. */
    public final PdfStreamObject copy() {
        return (PdfStreamObject) copyState();
    }

    public final Insets getOwner() {
        return this.owner;
    }

    public final Rectangle getReference() {
        return new Rectangle(objectNumber, generation);
    }

    /**
     * The class implements Cloneable, so the checked exception is not expected. It is rethrown
     * unchecked.
     */
    @Override
    protected final Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void accept(ContentVisitor visitor) {
        visitor.visitStreamObject(this);
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * Returns ImageFormats.detectFormat's result for the data, not data.length.
     */
    public final int getDataLength() {
        return ImageFormats.detectFormat(this.data);
    }

    public final long getGeneration() {
        return generation;
    }


    /**
     * Stores the given array without the BitmapImage.identity call that the constructor makes.
     */
    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void setGeneration(long generation) {
        this.generation = generation;
    }

    /**
     * defaultCapacity only takes effect when the list is created. Later calls return the existing
     * list.
     */
    public final Collection<StreamFilter> getOrCreateAnnotations(int defaultCapacity) {
        if (annotations == null) {
            annotations = new ArrayList<>(defaultCapacity);
        }
        return annotations;
    }

    public final void setObjectNumber(long objectNumber) {
        this.objectNumber = objectNumber;
    }

    public final void clearAnnotations() {
        annotations = null;
    }

    public final long getObjectNumber() {
        return objectNumber;
    }

    /**
     * Never returns null, because it allocates an empty list when none exists. peekAnnotations
     * returns null instead and allocates nothing.
     */
    public final Collection<StreamFilter> getAnnotations() {
        return getOrCreateAnnotations(0);
    }

    public final void markModified() {
        modified = true;
    }

    public final boolean isModified() {
        return modified;
    }

    public final Collection<StreamFilter> peekAnnotations() {
        return annotations;
    }

    /** Same as {@link #peekAnnotations()}: the image actions still to apply, or null. */
    public final Collection<StreamFilter> getActions() {
        return peekAnnotations();
    }

    /** Same as {@link #getAnnotations()}: the image actions, created empty when there are none. */
    public final Collection<StreamFilter> getFilters() {
        return getAnnotations();
    }

    /** Same as {@link #clearAnnotations()}. */
    public final void clearActions() {
        clearAnnotations();
    }

    /** Same as {@link #getReference()}: the image's position and size. */
    public final Rectangle getBounds() {
        return getReference();
    }

    public final void clearOwner() {
        owner = null;
    }
}
