/*
 * Plain holder for a data source's text fields, two axis models and flags that start as enabled
 * and collapsed.
 */
package app.layout;

class DataSourceOptions {
    String address;
    String caption;
    String description;
    String detail;
    boolean enabled = true;
    boolean expanded = false;
    String label;
    BiffAxisModel primary;
    BiffAxisModel secondary;

    DataSourceOptions() {
    }
}
