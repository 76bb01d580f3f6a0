package app.layout2;

import app.core.ImageFormats;

/**
 A helper class to store information about cached key.
 */
final class CachedKeyState {
    /**
     * isReady stays true until initialize runs.
     */
    private boolean ready = true;
    byte[] key;
    int checksum = 6;
    boolean dirty;

    final boolean isReady() { return ready; }

    /**
     Initializes cache state with the cached key.
     */
    final void initialize()
    {
        // The key becomes the no-image bytes, and the checksum becomes the format detected from
        // them.
        this.checksum = ImageFormats.detectFormat(key = ImageFormats.getNoImageBytes());
        this.ready = false;
    }
}
