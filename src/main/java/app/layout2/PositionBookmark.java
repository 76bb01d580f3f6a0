/*
 * Builds kindle:pos link strings from a file id and an offset, each passed through Base32Codec.
 * The start link, which is also the default, uses file id 0 with the stored position.
 */
package app.layout2;

import app.core.StringUtils2;

final class PositionBookmark extends Element2 {
    private int position;

    PositionBookmark(int position) {
        this.position = position;
    }

    private static String formatPosition(int fileId, int offset) {
        return StringUtils2.format("kindle:pos:fid:{0}:off:{1}", Base32Codec.encode(fileId, 4), Base32Codec.encode(offset, 10));
    }

    @Override
    protected final String getLink() {
        return formatPosition(getFileId(), getOffset());
    }

    @Override
    protected final String getDefaultLink() {
        return getStartLink();
    }

    @Override
    final String getStartLink() {
        return formatPosition(0, this.position);
    }
}
