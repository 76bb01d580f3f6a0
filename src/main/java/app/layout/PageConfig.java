/*
 * Plain holder for index and offset arrays, a byte buffer, names, a length and an owner, with
 * defaults for version and timeout.
 */
package app.layout;

/**
 * 页面配置类
 */
public class PageConfig {
    int[] indexes;

    int[] offsets;

    byte[] data;

    int offset;

    String label;

    /** 默认为2 */
    int version = 2;

    /** 默认为1200 */
    int timeoutMillis = 1200;

    String name;

    int length;

    CalendarDate owner;
}
