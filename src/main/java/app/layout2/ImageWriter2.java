/*
 * Names and writes exported images, one numbered name per call, and returns the resolved path. An
 * optional listener can rename each image and supply its own output stream. The bytes then go to
 * the owner container if there is one, otherwise to the listener's stream, otherwise to a new file
 * in the folder. finishImage runs only the listener step without data, which still advances the
 * counter.
 */
package app.layout2;

import app.core.FileStream2;
import app.core.FileStreams;
import app.core.FileFormats;
import app.layout2.NumberFormatHelper;
import app.core.PathUtils;
import app.core.StringUtils2;

final class ImageWriter2 extends ResourceLocator {
    private int imageCounter;
    private ChangeListener3 interceptor;

    ImageWriter2(String name, ItemList12 items, String folder, String baseName, String alias, boolean exportAll, ChangeListener3 interceptor) {
        super(name, items, folder, baseName, alias, false, exportAll);
        this.interceptor = interceptor;
    }

    String nextImageName(String extension) {
        // The counter rises before formatting, so the first name joins the prefix, the number 1
        // and the extension with dots.
        ++this.imageCounter;
        String prefix = this.getOwner() != null ? "image" : this.getBaseName();
        return StringUtils2.format("{0}.{1}.{2}", prefix, NumberFormatHelper.formatLongD((long)this.imageCounter), extension);
    }

    final String writeImage(ShapeBase shape, byte[] data, int offset, int length, int format, boolean linked) {
        String extension = FileFormats.getExtension(format);
        String name = this.nextImageName(extension);
        String path = this.joinWithFolder(name);
        StreamWrapper stream = null;
        // The listener sees the generated name first and may change it; the path is rebuilt from
        // the name it leaves.
        if (this.interceptor != null) {
            StreamWrapper2 args = new StreamWrapper2(shape, linked, name);
            this.interceptor.onChange(args);
            name = args.getName();
            path = this.joinWithFolder(name);
            if (args.hasStream()) {
                stream = args.openWriter();
            }
        }

        // The owner takes precedence over a listener stream; the file branch runs only when
        // neither exists and validates the folder before creating the file.
        if (this.getOwner() != null) {
            StringUtils2.equalsNullSafe(PathUtils.getFileName(name), name);
            this.getOwner().add(new ByteResource(FileFormats.getMimeType(format), name, data, offset, length));
        } else if (stream != null) {
            stream.getData().write(data, offset, length);
        } else {
            this.validateFolder();
            FileStream2 output = FileStreams.create(path);

            try {
                output.write(data, offset, length);
            } finally {
                // Closing in finally releases the file even when the write throws.
                output.close();
            }
        }

        // The listener's stream is finished after whichever branch ran, including the owner branch
        // where it received no data.
        if (stream != null) {
            stream.finish();
        }

        return this.resolvePath(path);
    }

    final void finishImage(ShapeBase shape, int format, boolean linked) {
        // Without a listener nothing happens and the counter stays unchanged.
        if (this.interceptor != null) {
            String extension = FileFormats.getExtension(format);
            String name = this.nextImageName(extension);
            StreamWrapper2 args = new StreamWrapper2(shape, linked, name);
            this.interceptor.onChange(args);
            if (args.hasStream()) {
                StreamWrapper stream = args.openWriter();
                stream.finish();
            }
        }

    }
}
