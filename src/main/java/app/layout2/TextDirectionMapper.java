/*
 * Converts a direction code to a text-flow or text-orientation code. Both maps pass 0, 1, 4, 5 and
 * 7 through unchanged and throw IllegalArgumentException for any code they do not list.
 */
package app.layout2;

final class TextDirectionMapper
{
    static int toTextFlow(int value)
    {
        switch (value)
        {
            case 0: return 0;
            case 1: return 1;
            // Codes 2 and 3 both give text flow 3.
            case 2: return 3;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 7: return 7;
            default:
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: textFlow");
        }
    }

    static int toTextOrientation(int value)
    {
        switch (value)
        {
            case 0: return 0;
            case 1: return 1;
            // Code 3 becomes orientation 2, and code 2 itself is rejected.
            case 3: return 2;
            case 4: return 4;
            case 5: return 5;
            case 7: return 7;
            default:
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: textOrientation");
        }
    }
}
