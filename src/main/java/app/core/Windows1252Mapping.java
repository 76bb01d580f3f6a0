/*
 * Supplies WidthTable with one shared map, built once when the class loads, from 27 code points to
 * values in the 0xF080–0xF09F range. Every instance passes that same map to its superclass.
 */
package app.core;

final class Windows1252Mapping extends WidthTable {
    private static IntIntHashMap encodingMap = new IntIntHashMap();

    static {
        // The values run in ascending order with five gaps, 0xF081, 0xF08D, 0xF08F, 0xF090 and
        // 0xF09D, which no code point maps to.
        encodingMap.add(0x20AC, 0xF080);
        encodingMap.add(0x201A, 0xF082);
        encodingMap.add(0x0192, 0xF083);
        encodingMap.add(0x201E, 0xF084);
        encodingMap.add(0x2026, 0xF085);
        encodingMap.add(0x2020, 0xF086);
        encodingMap.add(0x2021, 0xF087);
        encodingMap.add(0x02C6, 0xF088);
        encodingMap.add(0x2030, 0xF089);
        encodingMap.add(0x0160, 0xF08A);
        encodingMap.add(0x2039, 0xF08B);

        encodingMap.add(0x0152, 0xF08C);
        encodingMap.add(0x017D, 0xF08E);
        encodingMap.add(0x2018, 0xF091);

        encodingMap.add(0x2019, 0xF092);
        encodingMap.add(0x201C, 0xF093);
        encodingMap.add(0x201D, 0xF094);
        encodingMap.add(0x2022, 0xF095);

        encodingMap.add(0x2013, 0xF096);
        encodingMap.add(0x2014, 0xF097);
        encodingMap.add(0x02DC, 0xF098);
        encodingMap.add(0x2122, 0xF099);
        encodingMap.add(0x0161, 0xF09A);

        encodingMap.add(0x203A, 0xF09B);

        encodingMap.add(0x0153, 0xF09C);

        encodingMap.add(0x017E, 0xF09E);

        encodingMap.add(0x0178, 0xF09F);
    }

    public Windows1252Mapping() {
        super(encodingMap);
    }
}
