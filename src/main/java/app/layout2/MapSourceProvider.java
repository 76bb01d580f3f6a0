/*
 * Supplies binary data by taking the package part stored at the map's path and reading its stream
 * into a buffer.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.OpcPackage;

final class MapSourceProvider implements BinaryDataSource {
    private OpcPackage mapSource;

    MapSourceProvider(OpcPackage mapSource) {
        this.mapSource = mapSource;
    }

    @Override
    public final Buffer2 getBinaryData(NameValueMap map) {
        return app.core.StreamUtil.toBuffer(mapSource.getParts().get(map.getPath()).getStream());
    }
}
