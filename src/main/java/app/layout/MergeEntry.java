package app.layout;

/**
 * One date group item of an autofilter column's value filter (a dateGroupItem): the year, month,
 * day, hour, minute and second it names and the group type -- how much of that date is matched
 * (year, month, day, hour, minute or second: everything up to and including the group type's
 * part). Parts below the group type are not read by the filter.
 */
class MergeEntry {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int groupType;

    void setYear(int year) {
        this.year = year;
    }

    void setMonth(int month) {
        this.month = month;
    }

    void setDay(int day) {
        this.day = day;
    }

    void setHour(int hour) {
        this.hour = hour;
    }

    void setMinute(int minute) {
        this.minute = minute;
    }

    void setSecond(int second) {
        this.second = second;
    }

    void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    int getYear() {
        return this.year;
    }

    int getMonth() {
        return this.month;
    }

    int getDay() {
        return this.day;
    }

    int getHour() {
        return this.hour;
    }

    int getMinute() {
        return this.minute;
    }

    int getSecond() {
        return this.second;
    }

    /**
     * The date the item matches as text, down to its group type: "2024", "2024-03", "2024-03-15",
     * "2024-03-15 10", "2024-03-15 10:30" or "2024-03-15 10:30:45" (how the BIFF8 AUTOFILTER
     * record, which has no date groups, keeps such an item as a text value).
     */
    String toFilterText() {
        StringBuilder text = new StringBuilder(String.format("%04d", this.year));
        int[] parts = {this.month, this.day, this.hour, this.minute, this.second};
        String[] separators = {"-", "-", " ", ":", ":"};
        for (int i = 0; i < parts.length && i < this.groupType; i++) {
            text.append(separators[i]).append(String.format("%02d", parts[i]));
        }
        return text.toString();
    }

    /** The group type in the record's numbering (0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second). */
    int getGroupType() {
        return this.groupType;
    }
}
