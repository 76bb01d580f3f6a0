/*
 * Stores a frame file's bytes and returns the file name used. The bytes go into the owning
 * resource list when one is set, or otherwise to a file in the locator's folder.
 */
package app.layout2;

final class FrameFileWriter extends ResourceLocator
{
    FrameFileWriter(final String path, final ItemList12 owner) {
        super(path, owner, "", "", "Frame file cannot be written to disk when saving the document to a stream.", false, false);
    }
    
    final String writeFrameFile(final Config config) {
        config.isEmpty();
        app.core.StringUtils3.isNotEmpty(config.getTitle());
        // The name is taken from the config's title by PathUtils.getFileName, and the same name is
        // used for the in-memory resource and for the disk file.
        final String fileName = app.core.PathUtils.getFileName(config.getTitle());
        // With an owner, the bytes are stored as an octet-stream resource and nothing is written
        // to disk.
        if (this.getOwner() != null) {
            this.getOwner().add(new ByteResource("application/octet-stream", fileName, config.getData()));
        }
        else {
            // The folder is validated before the file is created, and the stream is closed in the
            // finally block even if the write throws.
            this.validateFolder();
            final app.core.FileStream2 openForWrite = app.core.FileStreams.create(this.joinWithFolder(fileName));
            try {
                openForWrite.write(config.getData(), 0, config.getData().length);
            } finally {
                openForWrite.close();
            }
        }
        return fileName;
    }
}
