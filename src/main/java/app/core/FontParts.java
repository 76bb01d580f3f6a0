/*
 * Holds three lists that start empty and are filled by callers through the getters. The getters
 * return the lists themselves rather than copies. applyAll hands one GlyphRunHandler to each entry
 * of the tables list in list order; the other two lists are not touched by it.
 */
package app.core;

import java.util.ArrayList;

/**
 * 多个表的容器
 */
public final class FontParts {

    /**
     * 多个表
     */
    private ArrayList<ModelAccessor> glyphs;

    /**
     * 字体特征表
     */
    private ArrayList<Config> features;

    /**
     * 数据表集合
     */
    private ArrayList<MessageHandler> tables;

    /**
     * 获取字体数据表集合，这是一个可以改变的值。
     */
    public final ArrayList<MessageHandler> getTables() {
        // Entries added to this list are the ones applyAll later visits.
        return tables;
    }

    /**
     * 获取字体特征表集合
     */
    public final ArrayList<Config> getFeatures() {
        return features;
    }

    /**
     * 获取多个表
     */
    public final ArrayList<ModelAccessor> getGlyphs() {
        return glyphs;
    }

    /**
     * 构造字体表
     */
    public FontParts() {
        glyphs = new ArrayList<ModelAccessor>();
        features = new ArrayList<Config>();
        tables = new ArrayList<MessageHandler>();
    }

    /**
     * 将给定对象交给所有数据表处理
     */
    public final void applyAll(GlyphRunHandler font) {
        for (MessageHandler r : tables) {
            r.handle(font);
        }
    }
}
