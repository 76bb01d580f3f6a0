// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy (Matisse image picker).
package com.zhihu.matisse.internal.entity;

/** Where camera photos go: the shared Pictures folder (isPublic) or the app's own. */
public class CaptureStrategy {
    public final boolean isPublic;
    /** Authority of the FileProvider, declared in the manifest, that hands the file to the camera. */
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
