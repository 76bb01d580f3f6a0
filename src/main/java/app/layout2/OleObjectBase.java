package app.layout2;

import app.core.StorageDirectory;

/**
 * An object embedded in a document as an OLE storage: its class id, the display name and user
 * type that go into its CompObj stream, and the streams of its own that it writes into the
 * storage and reads back from it.
 */
abstract class OleObjectBase
{
    private final String name;

    protected OleObjectBase(final String name) {
        this.name = name;
    }

    /**
     * The name the object was created with.
     */
    final String getObjectName() {
        return this.name;
    }

    /**
     * The class id of the object's server, as text without braces.
     */
    protected abstract String getClassId();

    /**
     * The program name shown for the object, such as "Forms.CheckBox.1".
     */
    protected abstract String getDisplayName();

    /**
     * The user type, such as "Microsoft Forms 2.0 CheckBox".
     */
    protected abstract String getTitle();

    abstract void writeContents(StorageDirectory storage);

    abstract void readContents(StorageDirectory storage);

    /**
     * What kind of embedded object this is.
     */
    abstract OperandSpec getDescriptor();
}
