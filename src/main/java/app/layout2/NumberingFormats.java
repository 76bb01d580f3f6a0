/*
 * Keeps a two-way table between numeric numbering-style ids and their display names. The static
 * block fills the table once, when the class loads. findIndex maps a name back to its id.
 * formatName maps an id to a name, sending ids that have no entry of their own to a similar
 * registered one. Every id from 0x00 to 0x3b reaches a non-empty name by one of these two routes,
 * while 0xFF is registered with an empty name.
 */
package app.layout2;

import app.core.FontNameRegistry;

final class NumberingFormats
{
    private static FontNameRegistry formats;

    static
    {
        // The field must be created before registerFormats fills it, so these two statements have
        // to stay in this order.
        formats = new FontNameRegistry(true);
        NumberingFormats.registerFormats();
    }

    static int findIndex(String value)
    {
        // 0xFF is passed as the fallback id, the one registered with an empty name.
        return NumberingFormats.formats.idOf(value, 0xFF);
    }
    private static void registerFormats()
    {
        // Ids 0x0e, 0x0f, 0x17, 0x1c and 0x28 are left out of this table and handled by the alias
        // switch in formatName.
        NumberingFormats.formats.put(0x00, "1");
        NumberingFormats.formats.put(0x01, "I");
        NumberingFormats.formats.put(0x02, "i");
        NumberingFormats.formats.put(0x03, "A");
        NumberingFormats.formats.put(0x04, "a");
        NumberingFormats.formats.put(0x05, "1st, 2nd, 3rd, ...");
        NumberingFormats.formats.put(0x06, "One, Two, Three, ...");
        NumberingFormats.formats.put(0x07, "First, Second, Third, ...");
        NumberingFormats.formats.put(0x08, "1, A, B, ...");
        NumberingFormats.formats.put(0x09, "*, †, ‡, ...");
        NumberingFormats.formats.put(0x0a, "一, 一〇, 一〇〇, ...");
        NumberingFormats.formats.put(0x0b, "一, 二, 三, ...");
        NumberingFormats.formats.put(0x0c, "ｱ, ｲ, ｳ, ...");
        NumberingFormats.formats.put(0x0d, "ｲ, ﾛ, ﾊ, ...");
        NumberingFormats.formats.put(0x10, "壱, 弐, 参, ...");
        NumberingFormats.formats.put(0x11, "一, 二, 三, 万, ...");
        NumberingFormats.formats.put(0x12, "①, ②, ③, ...");
        NumberingFormats.formats.put(0x13, "１, ２, ３, ...");
        NumberingFormats.formats.put(0x14, "ア, イ, ウ, ...");
        NumberingFormats.formats.put(0x15, "イ, ロ, ハ, ...");
        NumberingFormats.formats.put(0x16, "01, 02, 03, ...");
        NumberingFormats.formats.put(0x18, "가, 나, 다, ...");
        NumberingFormats.formats.put(0x19, "ㄱ, ㄴ, ㄷ, ...");
        NumberingFormats.formats.put(0x1a, "\u2488, \u2489, \u248a, ...");
        NumberingFormats.formats.put(0x1b, "⑴, ⑵, ⑶, ...");
        NumberingFormats.formats.put(0x1d, "㈠, ㈡, ㈢, ...");
        NumberingFormats.formats.put(0x1e, "甲, 乙, 丙, ...");
        NumberingFormats.formats.put(0x1f, "子, 丑, 寅, ...");
        NumberingFormats.formats.put(0x20, "甲子, 乙丑, 丙寅, ...");
        NumberingFormats.formats.put(0x21, "一, 十, 一○○(繁), ...");
        NumberingFormats.formats.put(0x22, "\u58f9, \u8cb3, \u53c3, ...");
        NumberingFormats.formats.put(0x23, "一, 十, 一百(繁), ...");
        NumberingFormats.formats.put(0x24, "一, 一○, 一○○(繁), ...");
        NumberingFormats.formats.put(0x25, "一, 十, 一○○(简), ...");
        NumberingFormats.formats.put(0x26, "壹, 贰, 叁, ...");
        NumberingFormats.formats.put(0x27, "一, 十, 一百(简), ...");

        NumberingFormats.formats.put(0x29, "일, 일영, 일영영, ...");
        NumberingFormats.formats.put(0x2a, "일, 이, 삼, ...");
        NumberingFormats.formats.put(0x2b, "하나, 둘, 셋, ...");
        NumberingFormats.formats.put(0x2c, "一, 一零, 一零零, ...");

        NumberingFormats.formats.put(0x2d, "א, י, ק, ...");
        NumberingFormats.formats.put(0x2e, "أ, ب, ت, ...");
        NumberingFormats.formats.put(0x2f, "א, ב, ג, ...");
        NumberingFormats.formats.put(0x30, "أ, ب, ج, ...");
        NumberingFormats.formats.put(0x31, "क, ख, ग, ...");
        NumberingFormats.formats.put(0x32, "अ, आ, इ, ...");
        NumberingFormats.formats.put(0x33, "१, २, ३, ...");
        NumberingFormats.formats.put(0x34, "एक, दो, तीन, ...");
        NumberingFormats.formats.put(0x35, "ก, ข, ค, ...");
        NumberingFormats.formats.put(0x36, "๑, ๒, ๓, ...");
        NumberingFormats.formats.put(0x37, "หนึ่ง, สอง, สาม, ...");
        NumberingFormats.formats.put(0x38, "m\u00f4\u0323t, hai, ba, ...");
        NumberingFormats.formats.put(0x39, "- 1 -, - 2 -, - 3 -, ...");
        NumberingFormats.formats.put(0x3a, "а, б, в, ...");
        NumberingFormats.formats.put(0x3b, "А, Б, В, ...");

        NumberingFormats.formats.put(0xff, "");
    }
    static String formatName(int id)
    {
        String value = "";

        int mib = id;

        // formats without an entry of their own use a similar one
        switch (id)
        {
            case 0x0e:
                mib = 0x13;
                break;

            case 0x0f:
            case 0x17:
                mib = 0x00;
                break;

            case 0x1c:
                mib = 0x12;
                break;

            case 0x28:
                mib = 0x00;
                break;
        }

        // An id that is neither registered nor aliased, such as 0x40, gives the empty string.
        value = NumberingFormats.formats.nameOrDefault(mib, "");

        return value;
    }
}
