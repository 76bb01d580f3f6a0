package app.layout;

import java.util.ArrayList;

/**
 * 项目持有者类，同时持有一个索引值和一个项目集合
 */
class ItemHolder {
    /**
     * 索引值
     */
    private int index;

    /**
     * 项目集合
     */
    private ArrayList items;

    /**
     * 获取索引值
     *
     * @return 当前的索引值
     */
    int getIndex() {
        return index;
    }

    /**
     * 设置索引值
     *
     * @param index 要设置的索引值
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置项目集合
     *
     * @param items 要设置的项目集合
     */
    void setItems(ArrayList items) {
        // Keeps the caller's list itself, so later changes to it show through getItems. Null is
        // accepted.
        this.items = items;
    }

    /**
     * 获取项目集合
     *
     * @return 当前的项目集合
     */
    ArrayList getItems() {
        return items;
    }
}
