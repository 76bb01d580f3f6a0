/*
 * Serves binary data from a ZipPackage by resolving the source path to an absolute package path
 * and returning that entry's data.
 */
package app.layout2;

import app.core.Buffer2;

final class ProviderAdapter implements BinaryDataSource {
    private ZipPackage provider;

    ProviderAdapter(ZipPackage provider) {
        this.provider = provider;
    }

    @Override
    public final Buffer2 getBinaryData(NameValueMap source) {
        return this.provider.getEntries()
            .getEntry(OdfStyleUtil.toAbsolutePath(source.getPath()))
            .getData();
    }
}
