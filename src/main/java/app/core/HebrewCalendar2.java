/*
 * Converts between Gregorian CalendarDate ticks and Hebrew year, month and day values for
 * Gregorian years 1583 to 2239 (Hebrew 5343 to 5999, offset 3760). Each Gregorian year has two
 * entries in leapYearData: a code that fillYearInfo turns into the Hebrew month and day falling on
 * January 1, and a year type that selects a row of monthLengths. getDatePartFromTicks starts at
 * that January 1 position and walks forward through month lengths by the days elapsed. makeDate
 * goes the other way, using daysBetween to get a signed day offset from January 1. Era checks
 * accept 0 or currentEra.
 */
package app.core;

public final class HebrewCalendar2 extends AbstractCalendar{
	/**
	 * Public, static and mutable; checkEra compares against whatever value it holds at call time.
	 */
	public static int currentEra=1;
    /**
     * Read as pairs per Gregorian year: index (year-1583)*2 holds the day code decoded by
     * fillYearInfo, and the next index holds the year type used as a monthLengths row.
     */
    private static int[]leapYearData={7,3,17,3,0,4,11,2,21,6,1,3,13,2,25,4,5,3,16,2,27,6,9,1,20,2,0,6,11,3,23,4,4,2,14,3,27,4,8,
    2,18,3,28,6,11,1,22,5,2,3,12,3,25,4,6,2,16,3,26,6,8,2,20,1,0,6,11,2,24,4,4,3,15,2,25,6,8,1,19,2,29,6,9,3,22,4,3,2,13,3,25,4,6,
    3,17,2,27,6,7,3,19,2,31,4,11,3,23,4,5,2,15,3,25,6,6,2,19,1,29,6,10,2,22,4,3,3,14,2,24,6,6,1,17,3,28,5,8,3,20,1,32,5,12,3,22,6,4,
    1,16,2,26,6,6,3,17,2,0,4,10,3,22,4,3,2,14,3,24,6,5,2,17,1,28,6,9,2,19,3,31,4,13,2,23,6,3,3,15,1,27,5,7,3,17,3,29,4,11,2,21,6,3,
    1,14,2,25,6,5,3,16,2,28,4,9,3,20,2,0,6,12,1,23,6,4,2,14,3,26,4,8,2,18,3,0,4,10,3,21,5,1,3,13,1,24,5,5,3,15,3,27,4,8,2,19,3,29,6,
    10,2,22,4,3,3,14,2,26,4,6,3,18,2,28,6,10,1,20,6,2,2,12,3,24,4,5,2,16,3,28,4,8,3,19,2,0,6,12,1,23,5,3,3,14,3,26,4,7,2,17,3,28,6,
    9,2,21,4,1,3,13,2,25,4,5,3,16,2,27,6,9,1,19,3,0,5,11,3,23,4,4,2,14,3,25,6,7,1,18,2,28,6,9,3,21,4,2,2,12,3,25,4,6,2,16,3,26,6,8,
    2,20,1,0,6,11,2,22,6,4,1,15,2,25,6,6,3,18,1,29,5,9,3,22,4,2,3,13,2,23,6,4,3,15,2,27,4,7,3,19,2,31,4,11,3,21,6,3,2,15,1,25,6,6,2,
    17,3,29,4,10,2,20,6,3,1,13,3,24,5,4,3,16,1,27,5,7,3,17,3,0,4,11,2,21,6,1,3,13,2,25,4,5,3,16,2,29,4,9,3,19,6,30,2,13,1,23,6,4,2,
    14,3,27,4,8,2,18,3,0,4,11,3,22,5,2,3,14,1,26,5,6,3,16,3,28,4,10,2,20,6,30,3,11,2,24,4,4,3,15,2,25,6,8,1,19,2,29,6,9,3,22,4,3,2,
    13,3,25,4,7,2,17,3,27,6,9,1,21,5,1,3,11,3,23,4,5,2,15,3,25,6,6,2,19,1,29,6,10,2,22,4,3,3,14,2,24,6,6,1,18,2,28,6,8,3,20,4,2,2,12,
    3,24,4,4,3,16,2,26,6,6,3,17,2,0,4,10,3,22,4,3,2,14,3,24,6,5,2,17,1,28,6,9,2,21,4,1,3,13,2,23,6,5,1,15,3,27,5,7,3,19,1,0,5,10,3,
    22,4,2,3,13,2,24,6,4,3,15,2,27,4,8,3,20,4,1,2,11,3,22,6,3,2,15,1,25,6,7,2,17,3,29,4,10,2,21,6,1,3,13,1,24,5,5,3,15,3,27,4,8,2,19,
    6,1,1,12,2,22,6,3,3,14,2,26,4,6,3,18,2,28,6,10,1,20,6,2,2,12,3,24,4,5,2,16,3,28,4,9,2,19,6,30,3,12,1,23,5,3,3,14,3,26,4,7,2,17,3,
    28,6,9,2,21,4,1,3,13,2,25,4,5,3,16,2,27,6,9,1,19,6,30,2,11,3,23,4,4,2,14,3,27,4,7,3,18,2,28,6,11,1,22,5,2,3,12,3,25,4,6,2,16,3,26,
    6,8,2,20,4,30,3,11,2,24,4,4,3,15,2,25,6,8,1,18,3,29,5,9,3,22,4,3,2,13,3,23,6,6,1,17,2,27,6,7,3,20,4,1,2,11,3,23,4,5,2,15,3,25,6,
    6,2,19,1,29,6,10,2,20,6,3,1,14,2,24,6,4,3,17,1,28,5,8,3,20,4,1,3,12,2,22,6,2,3,14,2,26,4,6,3,17,2,0,4,10,3,20,6,1,2,14,1,24,6,5,
    2,15,3,28,4,9,2,19,6,1,1,12,3,23,5,3,3,15,1,27,5,7,3,17,3,29,4,11,2,21,6,1,3,12,2,25,4,5,3,16,2,28,4,9,3,19,6,30,2,12,1,23,6,4,2,
    14,3,26,4,8,2,18,3,0,4,10,3,22,5,2,3,14,1,25,5,6,3,16,3,28,4,9,2,20,6,30,3,11,2,23,4,4,3,15,2,27,4,7,3,19,2,29,6,11,1,21,6,3,2,
    13,3,25,4,6,2,17,3,27,6,9,1,20,5,30,3,10,3,22,4,3,2,14,3,24,6,5,2,17,1,28,6,9,2,21,4,1,3,13,2,23,6,5,1,16,2,27,6,7,3,19,4,30,2,
    11,3,23,4,3,3,14,2,25,6,5,3,16,2,28,4,9,3,21,4,2,2,12,3,23,6,4,2,16,1,26,6,8,2,20,4,30,3,11,2,22,6,4,1,14,3,25,5,6,3,18,1,29,5,9,
    3,22,4,2,3,13,2,23,6,4,3,15,2,27,4,7,3,20,4,1,2,11,3,21,6,3,2,15,1,25,6,6,2,17,3,29,4,10,2,20,6,3,1,13,3,24,5,4,3,17,1,28,5,8,3,
    18,6,1,1,12,2,22,6,2,3,14,2,26,4,6,3,17,2,28,6,10,1,20,6,1,2,12,3,24,4,5,2,15,3,28,4,9,2,19,6,33,3,12,1,23,5,3,3,13,3,25,4,6,2,
    16,3,26,6,8,2,20,4,30,3,11,2,24,4,4,3,15,2,25,6,8,1,18,6,33,2,9,3,22,4,3,2,13,3,25,4,6,3,17,2,27,6,9,1,21,5,1,3,11,3,23,4,5,2,
    15,3,25,6,6,2,19,4,33,3,10,2,22,4,3,3,14,2,24,6,6,1};
    /**
     * Row is the year type, column is the month 1 to 13; column 0 is unused. A 0 entry marks a
     * month the year type lacks, which getDaysInMonth rejects and the forward walk treats as year
     * end. Rows 1 to 3 have 12 months and rows 4 to 6 have 13.
     */
    private static int[][]monthLengths={{0,0,0,0,0,0,0,0,0,0,0,0,0,0},{0,30,29,29,29,30,29,30,29,30,29,30,29,0},
    	{0,30,29,30,29,30,29,30,29,30,29,30,29,0},{0,30,30,30,29,30,29,30,29,30,29,30,29,0},{0,30,29,29,29,30,30,29,30,29,30,29,30,29},
    	{0,30,29,30,29,30,30,29,30,29,30,29,30,29},{0,30,30,30,29,30,30,29,30,29,30,29,30,29}};
    static CalendarDate minDate=new CalendarDate(1583,1,1);
    /**
     * 999 ms plus 9999 ticks, at 10000 ticks per ms, is the last tick before 2239-09-30 00:00, so
     * the range is inclusive of that whole day.
     */
    static CalendarDate maxDate=new CalendarDate(new CalendarDate(2239,9,29,23,59,59,999).toTicks()+9999);
    /**
     * The year argument is a Hebrew year, since it is reduced by 3760 on the first line. The
     * result is January 1 of that Gregorian year shifted by the signed daysBetween offset.
     * Example: January 1 at month 4 day 20, target month 4 day 25 gives offset 5, which is January
     * 6. Months before the January position give a negative offset, landing in the previous
     * Gregorian year.
     */
    private static CalendarDate makeDate(int gregorianYear,int month,int day,int hour,int minute,int second,int millisecond){
    	gregorianYear-=3760;
        DateParts info=new DateParts();
        int yearType=fillYearInfo(gregorianYear,info);
        if(month==info.month&&day==info.day)
            return new CalendarDate(gregorianYear,1,1,hour,minute,second,millisecond);
        int dayOfYear=daysBetween(yearType,month,day,info.month,info.day);
        CalendarDate date=new CalendarDate(gregorianYear,1,1);
        // dayOfYear times a long literal keeps the product in long; 10000*1000*60*60*24 is the
        // tick count of one day.
        date=new CalendarDate(date.toTicks()+dayOfYear*10000L*1000L*60L*60L*24L+AbstractCalendar.toTimeTicks(hour,minute,second,millisecond));
        return date;
    }
    private static void checkRange(long ticks){
    	if(ticks<minDate.toTicks()||ticks>maxDate.toTicks())
            throw new IllegalArgumentException("ArgumentOutOfRange_CalendarRange");
    }
    /**
     * Returns the year type and stores in info the Hebrew month and day of January 1. Throws for
     * Gregorian years outside 1583 to 2239, the table's range.
     */
    private static int fillYearInfo(int gregorianYear,DateParts info){
        int yearIndex=gregorianYear-1583;
        if(yearIndex<0||yearIndex>656)
            throw new IllegalArgumentException("Parameter name: gregorianYear");
        int pos=yearIndex*2;
        info.day=leapYearData[pos];
        int yearType=leapYearData[pos+1];
        // Codes 0, 31 and 32 mean month 5 days 1 to 3; 30 and 33 mean month 3 days 30 and 29; any
        // other value is itself the day in month 4.
        switch(info.day){
        case 0:
            info.month=5;
            info.day=1;
            break;
        case 30:
            info.month=3;
            break;
        case 33:
            info.month=3;
            info.day=29;
            break;
        case 31:
            info.month=5;
            info.day=2;
            break;
        case 32:
            info.month=5;
            info.day=3;
            break;
        default:
            info.month=4;
            break;
        }
        return yearType;
    }
    private static int getDatePart(DateParts info,int part){
        switch(part){
        case DatePartDay:
            return info.day;
        case DatePartMonth:
            return info.month;
        case DatePartYear:
            return info.year;
        default:
            throw new IllegalStateException("InvalidOperation_DateTimeParsing");
        }
    }
    /**
     * 13 months when isValidMonth reports a leap year, otherwise 12.
     */
    private int getMonthsInYear(int year,int era){
        return isValidMonth(year,era)?13:12;
    }
    private int getYearType(int year,int era){
        checkYearAndEra(year,era);
        // Example: 5784 becomes Gregorian 2024, so the type is read from index 441*2+1.
        return leapYearData[((year-3760)-1583)*2+1];
    }
    private static void checkYearAndEra(int year,int era){
    	checkEra(era);
        // 5343 to 5999 are exactly the Gregorian years 1583 to 2239 that leapYearData covers,
        // after subtracting 3760.
        if(year>5999||year<5343)
            throw new IllegalArgumentException("ArgumentOutOfRange_Range");
    }
    private static final int DatePartDay=3;
    private static final int DatePartMonth=2;
    private static final int DatePartYear=0;
    /**
     * checkDay caps the month at 12 or 13, and a 0 entry in monthLengths still throws for a month
     * the year type lacks.
     */
    private int getDaysInMonth(int year,int month,int era){
    	checkEra(era);
        int yearType=getYearType(year,era);
        checkDay(year,month,era);
        int daysInMonth=monthLengths[yearType][month];
        if(daysInMonth!=0)
            return daysInMonth;
        throw new IllegalArgumentException("ArgumentOutOfRange_Month");
    }
    private void checkDay(int year,int month,int era){
        int months=getMonthsInYear(year,era);
        if(month>0&&month<=months)
            return;
        throw new IllegalArgumentException("ArgumentOutOfRange_Range");
    }
    /**
     * firstDayInfo.year is the Hebrew year containing January 1 of the Gregorian year. If the
     * elapsed days fit in the January month, they are added to its day. Otherwise the walk moves
     * to day 1 of the next month and makes numDaysSinceFirst a 1-based day in that month. Example:
     * January 1 at 4/20, month 4 of 29 days and month 5 of 30 days, 45 days elapsed: 45-9 gives
     * 36, which exceeds 30, so 6 in month 6, giving day 6.
     */
    private static int getDatePartFromTicks(long ticks,int part){
    	checkRange(ticks);
        CalendarDate gd=new CalendarDate(ticks);
        int year=gd.year(),month=gd.month(),day=gd.dayOfMonth();
        DateParts firstDayInfo=new DateParts();
    	firstDayInfo.year=year+3760;
        int yearDestType=fillYearInfo(year,firstDayInfo);
        DateParts destinationInfo=new DateParts();
        destinationInfo.year=firstDayInfo.year;
        destinationInfo.month=firstDayInfo.month;
        destinationInfo.day=firstDayInfo.day;
        long dayNumber=GregorianCalendarSystem.toDayNumber(year,month,day);
        if(month==1&&day==1)
            return getDatePart(destinationInfo,part);
        long numDaysSinceFirst=dayNumber-GregorianCalendarSystem.toDayNumber(year,1,1);
        long absoluteDateIterator=firstDayInfo.day+numDaysSinceFirst;
        if(absoluteDateIterator<=monthLengths[yearDestType][firstDayInfo.month]){
            destinationInfo.day+=(int)numDaysSinceFirst;
            return getDatePart(destinationInfo,part);
        }
        destinationInfo.month++;
        destinationInfo.day=1;
        numDaysSinceFirst-=monthLengths[yearDestType][firstDayInfo.month]-firstDayInfo.day;
        if(numDaysSinceFirst>1){
            while(numDaysSinceFirst>monthLengths[yearDestType][destinationInfo.month]){
                numDaysSinceFirst-=monthLengths[yearDestType][destinationInfo.month++];
                // The month>13 test must come first so the array is never indexed at 14. A
                // past-the-end or 0-length month starts the next Hebrew year, whose type comes
                // from the next Gregorian year's entry.
                if(destinationInfo.month>13||monthLengths[yearDestType][destinationInfo.month]==0){
                    destinationInfo.year++;
                    yearDestType=leapYearData[((year+1)-1583)*2+1];
                    destinationInfo.month=1;
                }
            }
            destinationInfo.day+=(int)(numDaysSinceFirst-1);
        }
        return getDatePart(destinationInfo,part);
    }
    private static void checkEra(int era){
    	if(era!=0&&era!=currentEra)
            throw new IllegalArgumentException("ArgumentOutOfRange_InvalidEraValue");
    }
    /**
     * Returns the signed day count from the end date to the start date, positive when the start is
     * later. The two dates are swapped so the earlier month comes first. Then the rest of that
     * month, the whole months between and endDay are summed. Example, type 1: start 6/6 and end
     * 4/20 give (29-20)+30+6, which is 45.
     */
    private static int daysBetween(int yearType,int startMonth,int startDay,int endMonth,int endDay){
        if(startMonth==endMonth)
            return startDay-endDay;
        int multiplier;
    	if(startMonth>endMonth){
            multiplier=1;
            int temp=startMonth;
            startMonth=endMonth;
            endMonth=temp;
            temp=startDay;
            startDay=endDay;
            endDay=temp;
        }
        else{
            multiplier=-1;
        }
        int dayCount=monthLengths[yearType][startMonth]-startDay;
        startMonth++;
        while(startMonth<endMonth){
            dayCount+=monthLengths[yearType][startMonth++];
        }
        dayCount+=endDay;
        if(multiplier==1)
            return dayCount;
        else
            return-dayCount;
    }
	@Override
	public final int getBaseCalendarId(){
		return 8;
	}
	@Override
	public final int getYear(CalendarDate time){
		return getDatePartFromTicks(time.toTicks(),DatePartYear);
	}
	@Override
	public final int getMonth(CalendarDate time){
		return getDatePartFromTicks(time.toTicks(),DatePartMonth);
	}
	@Override
	public final int getDayOfMonth(CalendarDate time){
		return getDatePartFromTicks(time.toTicks(),DatePartDay);
	}
	@Override
	public final int getDayOfYear(CalendarDate time){
		// Day difference from Hebrew 1/1 of the same year, plus 1; 864000000000 is the tick count
		// of one day. Era 0 passes checkEra.
		return(int)((time.toTicks()-createDate(getYear(time),1,1,0,0,0,0,0).toTicks())/864000000000L+1);
	}
	@Override
	public final int getDayOfWeek(CalendarDate time){
		// Tick zero maps to 1; each later day adds 1 modulo 7.
		return(int)((time.toTicks()/(864000000000L)+1)%7);
	}
	@Override
    public final CalendarDate createDate(int year,int month,int day,int hour,int minute,int second,int era,int millisecond){
		// The validation order matters: the year must be checked before month limits, and the
		// month before day limits.
		checkYearAndEra(year,era);
        checkDay(year,month,era);
        checkDayOfMonth(year,month,day,era);
        CalendarDate ret=makeDate(year,month,day,hour,minute,second,millisecond);
        // Early months of 5343 fall back into 1582, before minDate, so a fully valid date can
        // still fail here.
        checkRange(ret.toTicks());
        return ret;
    }
	private void checkDayOfMonth(int year,int month,int day,int era){
        int daysInMonth=getDaysInMonth(year,month,era);
        if(day>0&&day<=daysInMonth)
            return;
        throw new IllegalArgumentException("ArgumentOutOfRange_Range");
    }
	@Override
    public final boolean isValidMonth(int year,int era){
        checkYearAndEra(year,era);
        // Seven of every 19 years have 13 months. Example: 7*5784+1 is 40489, which is 0 mod 19,
        // so 5784 has 13 months.
        long yearPart=(year*7L+1);
        long monthVal=yearPart%19;
        return monthVal<7;
    }
	@Override
	public final void checkWritable(){
		throwIfReadOnly();
        // 2029 is a Gregorian year, shifted by 3760 into the Hebrew years checkYearAndEra accepts.
        checkYearAndEra(2029+3760,currentEra);
	}
	@Override
	public final int[]getFieldValues(){
		return new int[]{currentEra};
	}
	@Override
	public final CalendarDate getMinDate(){
		return minDate;
	}
	@Override
	public final CalendarDate getMaxDate(){
		return maxDate;
	}
	/**
	 * Mutable holder filled by fillYearInfo and then advanced by the month walk in
	 * getDatePartFromTicks.
	 */
	static final class DateParts{
		int year;
		int month;
		int day;
	}
}
