/*
 * Font lookup service with a static shared instance. Each instance keeps one FontProvider backed
 * by the system font loader. Every read or replacement of that provider runs under a single lock
 * object, and the same lock is handed to both holder objects. Lookups either go straight to the
 * provider or pass through a helper from the settings holder together with the provider.
 */
package app.layout2;

import app.core.FontProgram;
import app.core.FontMapper;
import app.core.FontProvider;
import app.core.NodeSource;

public class ServiceLocator2 {
    private static ServiceLocator2 INSTANCE = new ServiceLocator2();
    private FontProvider engine;
    private FontProgram defaultFont;
    private Object lock = new Object();
    /**
     * Declared after lock so the holders receive the initialised monitor rather than null; the
     * config holder also receives this instance before the constructor body has run.
     */
    private LockedConfigHolder cacheManager = new LockedConfigHolder(this.lock, this);
    private HelperHolder sharedSettings = new HelperHolder(this.lock);

    public ServiceLocator2() {
        this.initEngine();
    }

    public static ServiceLocator2 getInstance() {
        return INSTANCE;
    }

    public LockedConfigHolder getCacheManager() {
        return this.cacheManager;
    }

    public HelperHolder getSettings() {
        return this.sharedSettings;
    }

    /**
     * Replaces the provider wholesale under the lock; the constructor calls it, and any later call
     * discards the old provider.
     */
    public void initEngine() {
        Object object = this.lock;
        synchronized (object) {
            this.engine = new FontProvider(new NodeSource[]{new app.core.SystemFontLoader()});
        }
    }

    final FontProgram getDefaultFont() {
        Object object = this.lock;
        synchronized (object) {
            FontProgram qf = this.engine.getPrimaryFont();
            if (qf != null) {
                return qf;
            }
            // Only when the provider has no primary font, a default font is loaded once and cached
            // in this field.
            if (this.defaultFont == null) {
                this.defaultFont = FontMapper.loadDefaultFont();
            }
            return this.defaultFont;
        }
    }

    final FontProgram findFont(String family, int style) {
        Object object = this.lock;
        synchronized (object) {
            return this.engine.find(family, style);
        }
    }

    final FontProgram findFontByName(String countSpec, int countMode, Profile stats) {
        Object object = this.lock;
        synchronized (object) {
            // Each findFontBy* method picks a different helper from the settings holder and lets
            // it work against the current provider while the lock is held.
            return this.getSettings().getImageHelper().createIfEnabled(countSpec, countMode, stats, this.engine);
        }
    }

    final FontProgram findFontByStyle(String text, int tabs, Profile source) {
        Object object = this.lock;
        synchronized (object) {
            return this.getSettings().getTableHelper().createIfEnabled(text, tabs, source, this.engine);
        }
    }

    final FontProgram findFontBySize(String text, int count, Profile keySource) {
        Object object = this.lock;
        synchronized (object) {
            return this.getSettings().getTextHelper().createIfEnabled(text, count, keySource, this.engine);
        }
    }

    final FontProgram findFontByWeight(String text, int count, Profile keySource) {
        Object object = this.lock;
        synchronized (object) {
            return this.getSettings().getListHelper().createIfEnabled(text, count, keySource, this.engine);
        }
    }

    final FontProgram findFontByStretch(String text, int count, Profile keySource) {
        Object object = this.lock;
        synchronized (object) {
            return this.getSettings().getFieldHelper().createIfEnabled(text, count, keySource, this.engine);
        }
    }

    final void clearCache() {
        Object object = this.lock;
        synchronized (object) {
            this.engine.clear();
        }
    }
}
