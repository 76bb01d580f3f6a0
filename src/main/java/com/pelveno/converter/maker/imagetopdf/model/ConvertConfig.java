/*
 * Conversion settings created through ConvertConfigBuilder, which seeds defaults from
 * SettingsStore and lets callers override path, uri and title before build.
 */
package com.pelveno.converter.maker.imagetopdf.model;

import android.content.Context;
import android.net.Uri;

import com.pelveno.converter.maker.imagetopdf.prefs.SettingsStore;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

public class ConvertConfig extends BaseSettings {
    public ConvertConfig(String path, String title, boolean sorted, String outputName, Uri uri, int orientation, Rectangle type, int margin, int dpi) {
        // uri, orientation, type and margin are not stored
        super(path, title, sorted, outputName, 0, false,null, dpi);
    }


    public static class ConvertConfigBuilder {
        private String path;
        private Uri uri;
        private boolean sorted;
        private String title;
        private Rectangle pageSizeType;
        private int dpi;
        private int orientation;
        private int margin;
        private String outputName;

        /**
         * Reads a new SettingsStore on each construction, so a builder reflects the stored
         * settings at that moment; sorted always starts false. The stored page size becomes a
         * Rectangle through PageSize.getRectangle.
         */
        public ConvertConfigBuilder(Context context) {
            SettingsStore settingsStore = new SettingsStore(context);
            this.title =settingsStore.getTitle();
            this.sorted=false;
            this.margin =settingsStore.getMargin();
            this.pageSizeType = PageSize.getRectangle(settingsStore.getPageSize());
            this.orientation =settingsStore.getOrientation();
            this.dpi =settingsStore.getDpi();
        }

        /**
         * path and uri stay null unless their setters ran before this call.
         */
        public ConvertConfig build() {
            return new ConvertConfig(path, title, sorted, outputName, uri,  orientation, pageSizeType, margin, dpi);
        }

        /**
         * Each setter returns this so calls chain, e.g. new
         * ConvertConfigBuilder(ctx).setPath(p).setTitle(t).build().
         */
        public ConvertConfigBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public ConvertConfigBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public ConvertConfigBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
