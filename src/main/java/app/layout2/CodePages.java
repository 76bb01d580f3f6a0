package app.layout2;

/**
 * Facts about Windows code pages.
 */
final class CodePages
{
    private CodePages()
    {
    }

    /**
     * Whether the code page is a double-byte (East Asian) one, where a byte in the upper half can
     * lead a two-byte character: Shift-JIS 932, GBK 936, Korean 949 and Johab 1361, Big5 950, their
     * Mac and EUC forms, and GB18030.
     */
    static boolean isMultiByte(int codePage)
    {
        switch (codePage)
        {
            case 932:
            case 936:
            case 949:
            case 950:
            case 1361:
            case 10001:
            case 10002:
            case 10003:
            case 10008:
            case 20932:
            case 20936:
            case 20949:
            case 51932:
            case 51936:
            case 51949:
            case 54936:
                return true;
            default:
                return false;
        }
    }
}
