/*
 * Holds a VBA project for a workbook: its storage directory, its data kept either plain or with an
 * eight-byte header, and lazily created reference, macro and info objects. parse loads the storage
 * once through ProjectLoader, reading it from the workbook stream at sourcePath when no storage
 * was given, and then sets loaded. openProject either returns the project as a rewound stream or
 * puts it into a given container under "_VBA_PROJECT_CUR", rebuilding it with ProjectBuilder when
 * parse has run.
 */
package app.layout;

import app.layout.support.common.collections.PropertyMap;
import app.core.ByteWriter;
import java.util.HashMap;

public class VbaProject {
    private boolean compressed;
    String keysText;
    int revision;
    byte flags;
    String name;
    String description;
    String path;
    byte[] rawData;
    private byte[] data;
    ItemSet references;
    ItemSet macros;
    Codec codec;
    String prefix;
    ByteBlob blob;
    int count;
    int offset;
    int length;
    boolean loaded;
    short versionTag;
    String vbaVersion;
    String key;
    app.core.StorageDirectory storage;
    private UnsupportedException unsupported;
    Context2 context;
    String alias;
    ScaleFactors scaleFactors;
    String sourcePath;
    HashMap streams;

    VbaProject(Context2 context, app.core.StorageDirectory storage, String sourcePath) {
        prefix = "";

        this.context = context;
        this.unsupported = new UnsupportedException(this);
        this.storage = storage;
        this.sourcePath = sourcePath;
        // A new project starts with flag bit 0x8 set, so isLocked reports true until
        // setLocked(false) is called.
        this.flags = 8;
    }

    // Writes the padded length and an 8 before the bytes, then pads them to a multiple of four.
    private static byte[] compress(byte[] bytes) {
        ByteBuffer2 buffer = new ByteBuffer2();
        ByteWriter writer = new ByteWriter(buffer);
        // For 10 bytes j is 2, so 12 is written as the length, and two zero bytes then pad the
        // data to 12.
        int i = bytes.length;
        int j = i % 4;
        writer.writeValue(j > 0 ? i + (4 - j) : i);
        writer.writeValue(8L);
        writer.writeBytes(bytes, 0, bytes.length);
        if (j > 0) {
            for (int k = 0; k < 4 - j; k++) {
                writer.writeByte((byte) 0);
            }
        }
        bytes = buffer.toByteArray();
        buffer.close();
        return bytes;
    }

    // Drops the 8-byte header.
    private static byte[] decompress(byte[] bytes) {
        // Input shorter than eight bytes gives a negative array size and throws.
        byte[] result = new byte[bytes.length - 8];
        int i = 0;
        while (i + 8 < bytes.length) {
            result[i] = bytes[(i + 8)];
            i++;
        }
        return result;
    }

    ByteStream openProject(app.core.BlockContainer file) {
        app.core.StorageDirectory projectStorage = this.storage;
        // After parse, the builder works on a fresh directory holding the same entries, so
        // this.storage keeps its own entry list.
        if (this.loaded) {
            projectStorage = new app.core.StorageDirectory();
            PropertyMap source = this.storage;
            if (source != null) {
                for (String entryName : (Iterable<String>) source.keyList()) {
                    projectStorage.setEntry(entryName, this.storage.getEntry(entryName));
                }
            }
        }
        if (file == null) {
            app.core.BlockContainer output;
            if (this.loaded) {
                new ProjectBuilder(this, projectStorage).build();
                output = new app.core.BlockContainer(projectStorage);
            } else {
                // Without a parse, the project stream is returned exactly as read from the
                // workbook.
                if (this.sourcePath != null) {
                    return readStream(this.sourcePath);
                }
                output = new app.core.BlockContainer(projectStorage);
            }
            ByteBuffer2 buffer = new ByteBuffer2();
            output.writeTo(buffer);
            // Rewound so the caller reads from the first byte.
            buffer.setPosition(0L);
            return buffer;
        }
        if (this.loaded) {
            boolean needsBuild = true;
            // A build is skipped only when the storage is empty and every module has no target and
            // is skippable.
            if ((projectStorage == null) || (projectStorage.getEntryCount() == 0)) {
                needsBuild = false;
                for (ModuleEntry module : (Iterable<ModuleEntry>) getListener()) {
                    if ((module.target != null) || (!module.skippable)) {
                        needsBuild = true;
                        break;
                    }
                }
            }
            if (needsBuild) {
                new ProjectBuilder(this, projectStorage).build();
            }
        } else if (this.sourcePath != null) {
            ByteStream stream = readStream(this.sourcePath);
            if (stream != null) {
                // Bringing in the project read from the workbook counts as a change, so the
                // workbook is marked modified.
                projectStorage = new app.core.BlockContainer(stream).getRoot();
                this.context.getWorkbook().setModified(true);
            }
        }
        // An empty or missing directory is not written into the file.
        if ((projectStorage != null) && (projectStorage.getEntryCount() > 0)) {
            file.getRoot().putStorage("_VBA_PROJECT_CUR", projectStorage);
        }
        return null;
    }

    ByteStream readStream(String streamName) {
        // Returns null when the context has no tables or no workbook to copy from.
        if ((this.context.tables != null) && (this.context.tables.workbook != null)) {
            ByteBuffer2 buffer = new ByteBuffer2();
            ClipLayout.Streams.copy(this.context.tables.workbook.file, streamName, buffer);
            buffer.setPosition(0L);
            return buffer;
        }
        return null;
    }

    void setUncompressedData(byte[] bytes) {
        this.data = bytes;
        this.compressed = false;
    }

    byte[] getData() {
        if (!hasData()) {
            return null;
        }
        // Data stored with its header loses the header here; plain data is returned as the stored
        // array itself.
        if (this.compressed) {
            return decompress(this.data);
        }
        return this.data;
    }

    void setLocked(boolean locked) {
        // Sets or clears only bit 0x8; the mask 0xFFFFFFF7 keeps every other bit.
        this.flags = ((byte) (locked ? this.flags | 0x8 : this.flags & 0xFFFFFFF7));
    }

    void setCompressedData(byte[] bytes) {
        this.data = bytes;
        this.compressed = true;
    }

    byte[] getCompressedData() {
        if (!hasData()) {
            return null;
        }
        if (!this.compressed) {
            return compress(this.data);
        }
        return this.data;
    }

    boolean isLocked() {
        return ((this.flags & 0xFF & 0x8) != 0);
    }

    void parse() {
        // Repeated calls do nothing once loaded is set.
        if (this.loaded) {
            return;
        }
        app.core.StorageDirectory projectStorage = this.storage;
        if (projectStorage == null) {
            ByteStream stream = readStream(this.sourcePath);
            projectStorage = new app.core.BlockContainer(stream).getRoot();
            this.storage = projectStorage;
        }
        ProjectLoader loader = new ProjectLoader(this, projectStorage);
        loader.load();
        this.loaded = true;
    }

    ItemSet getReferences() {
        if (this.references == null) {
            this.references = new ItemSet();
        }
        return this.references;
    }

    ItemSet getMacros() {
        if (this.macros == null) {
            this.macros = new ItemSet();
        }
        return this.macros;
    }

    /**
     * openProject iterates this object as its list of modules.
     */
    public UnsupportedException getListener() {
        return this.unsupported;
    }

    public String getName() {
        return this.name;
    }

    public ScaleFactors getVbaInfo() {
        if (this.scaleFactors == null) {
            this.scaleFactors = new ScaleFactors(this);
        }
        return this.scaleFactors;
    }

    public boolean hasData() {
        return this.data != null;
    }
}
