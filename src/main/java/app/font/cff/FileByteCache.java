/*
 * Keeps a byte array in a file inside an ApsImageCache subdirectory and serves it from memory when
 * it can. setBytes writes the data to a newly named file and keeps a soft reference to it, so
 * getBytes usually returns the same array without reading the disk. Once the collector clears that
 * reference, getBytes reads the file again and caches it again. If the write fails, the array is
 * held by a strong reference instead. Files in the directory are removed at most once per process,
 * and finalize deletes the instance's own file.
 */
package app.font.cff;

import app.layout.ByteBuffer2;
import app.layout.ByteStream;
import app.core.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.Random;

public class FileByteCache implements ByteStore {
    /**
     * Shared by every instance and set inside clearStaleFiles, so the purge runs at most once per
     * process.
     */
    private static boolean cleaned;
    private File dir;
    private SoftReference<ByteBuffer> cachedBytes;
    /**
     * Non-null only after a failed write, and getBytes checks it before the soft reference.
     */
    private ByteBuffer pinnedBytes;
    private File file;

    public FileByteCache(String dirStr) {
        super();
        this.initDirectory(dirStr);
    }

    private void initDirectory(String dirStr) {
        String path = dirStr.replace("\\", "/");
        this.dir = new File(path + "/ApsImageCache");
        // Stale files are cleared only when the directory already exists; creating a new one
        // leaves the flag unset.
        if(this.dir.exists()) {
            if(!FileByteCache.cleaned) {
                this.clearStaleFiles();
            }
        }
        else {
            this.dir.mkdirs();
        }
    }

    private String newFileName() {
        // Current milliseconds followed by a random number from 0 to 9999, so two calls in the
        // same millisecond usually differ.
        return String.valueOf(System.currentTimeMillis()) + new Random().nextInt(0x2710) + ".data";
    }

    // Files left over from an earlier run are removed once per process
    private void clearStaleFiles() {
        // The flag is checked again under the class lock because several instances can pass the
        // unsynchronized check before any of them sets it.
        synchronized(FileByteCache.class) {
            if(!FileByteCache.cleaned) {
                FileByteCache.cleaned = true;
                File[] files = this.dir.listFiles();
                for(File staleFile : files) {
                    staleFile.delete();
                }
            }
        }
    }

    @Override
    public byte[] getBytes() {
        ByteBuffer pinned = this.pinnedBytes;
        if(pinned != null) {
            return pinned.array();
        }
        SoftReference<ByteBuffer> ref = this.cachedBytes;
        if(ref != null) {
            ByteBuffer buffer = ref.get();
            if(buffer != null) {
                return buffer.array();
            }
        }

        byte[] bytes = null;
        try(FileInputStream inputStream = new FileInputStream(this.file)) {
            bytes = StreamUtil.readAll(inputStream);
            // ByteBuffer.wrap shares the array, so later calls return this same array until the
            // reference is cleared.
            this.cachedBytes = new SoftReference<>(ByteBuffer.wrap(bytes));
        }
        catch(Exception e) {
            // On a read failure the error is printed and null is returned.
            e.printStackTrace();
        }

        return bytes;
    }

    @Override
    public ByteStream getStream() {
        byte[] bytes = this.getBytes();
        ByteBuffer2 buffer = new ByteBuffer2(bytes, 0, bytes.length, true, false);
        buffer.setPosition(0);
        return buffer;
    }

    @Override
    public void setBytes(byte[] bytes) {
        if(this.file != null) {
            this.file.delete();
        }
        this.file = new File(this.dir, this.newFileName());
        // Cleared before writing, so a successful write releases a pin left by an earlier failed
        // write.
        this.pinnedBytes = null;
        try(OutputStream output = new FileOutputStream(this.file)) {
            output.write(bytes);
            output.flush();
        }
        catch(Exception e) {
            e.printStackTrace();
            // Kept strongly, since the file cannot be read back.
            this.pinnedBytes = ByteBuffer.wrap(bytes);
        }

        // Set even after a failure, so the first getBytes returns the caller's own array without
        // reading the file.
        this.cachedBytes = new SoftReference<>(ByteBuffer.wrap(bytes));
    }

    @Override
    protected void finalize() throws Throwable {
        File cacheFile = this.file;
        if(cacheFile != null) {
            cacheFile.delete();
        }

        super.finalize();
    }
}
