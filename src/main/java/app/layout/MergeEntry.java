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
}
