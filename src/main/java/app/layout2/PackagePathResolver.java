/*
 * Resolves an image reference path to a stream inside a BlockContainer's storage tree.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.StorageDirectory;

final class PackagePathResolver
implements BinaryDataSource {
    private BlockContainer container;

    PackagePathResolver(BlockContainer container) {
        this.container = container;
    }

    @Override
    public final Buffer2 getBinaryData(NameValueMap imageRef) {
        Buffer2 res;
        // Drops the first character. Each segment before a slash then opens a nested storage and
        // the rest names the stream, so /a/b/c yields storages a and b and stream c.
        String path = imageRef.getPath().substring(1);
        StorageDirectory dir = this.container.getRoot();
        // Walk down the storage tree one path segment at a time
        for (int slash = path.indexOf('/'); slash > 0; slash = path.indexOf('/')) {
            String name = path.substring(0, 0 + slash);
            dir = dir.getRequiredStorage(name);
            path = path.substring(slash + 1);
        }
        res = dir.getRequiredStream(path);
        return res;
    }
}
