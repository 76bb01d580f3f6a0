/*
 * Keeps a collection of entries together with an enabled flag, a depth limit, a visibility flag
 * and a start and end time. The constructor sets the defaults. addEntry appends one entry.
 * copyFrom takes another store's settings and appends a new Entry for each of its entries, so the
 * copies are not the source's Entry objects.
 */
package app.layout;

/**
 * 条目存储容器类
 *
 * 功能说明：
 * 1. 管理条目的存储在集合中
 */
public class EntryStore {

    boolean enabled;
    
    /**
     * 默认为5
     */
    int maxDepth;

    boolean visible;

    long startTime;
    long endTime;

    /**
     * 条目集合
     */
    private EntryCollection entries;

    /**
     * 构造函数
     * 初始化默认值和集合
     */
    public EntryStore() {
        this.enabled = false;
        this.maxDepth = 5;
        this.visible = true;
        this.entries = new EntryCollection();

        this.startTime = 0L;
        this.endTime = 0L;
    }

    /**
     * 获取插槽数量（条目数量的两倍）
     *
     * @return 插槽总数
     */
    int getSlotCount() {
        // Each entry counts as two slots, so a store with 3 entries reports 6.
        return this.getEntries().getCount() * 2;
    }

    /**
     * 从另一个条目存储对象复制属性，并将其条目加入本集合
     *
     * @param source 源条目存储对象
     */
    void copyFrom(EntryStore source) {
        // 复制基础属性
        this.maxDepth = source.maxDepth;
        this.enabled = source.enabled;

        this.startTime = source.startTime;
        this.endTime = source.endTime;

        this.visible = source.visible;

        // 加入源集合中的条目
        Iterable sourceEntries = source.entries;
        // Copied entries are appended to the ones already held, so calling copyFrom twice with the
        // same source adds its entries twice.
        if (sourceEntries != null) {
            for (Entry entry : (Iterable<Entry>) sourceEntries) {
                Entry copy = new Entry(entry.getType());
                copy.copyFrom(entry);
                this.entries.add(copy);
            }
        }
    }

    /**
     * 添加条目到集合
     *
     * @param entry 要添加的条目对象
     */
    void addEntry(Entry entry) {
        this.entries.add(entry);
    }

    /**
     * 获取条目集合
     *
     * @return 条目集合对象
     */
    public EntryCollection getEntries() {
        return this.entries;
    }
}
