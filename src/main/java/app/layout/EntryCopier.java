package app.layout;

/**
 * Copies the data of one entry of an archive into the entry an archive writer has just begun
 * (ClipSpan.putEntry): the entry's uncompressed bytes are written through, and the writer
 * compresses them with its own method.
 */
final class EntryCopier {

    private EntryCopier() {
    }

    static void copy(TableSource source, ArchiveIndexRef entry, ClipSpan target) {
        ByteStream in = source.openStream(entry);
        if (in == null) {
            return;
        }
        try {
            byte[] chunk = new byte[8192];
            int count;
            while ((count = in.read(chunk, 0, chunk.length)) > 0) {
                target.write(chunk, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
