/*
 * Builds BorderDescriptor values from a numeric code and two colors. createToken maps the code to
 * a style with fore and back colors, createTokenForRows picks either the fixed style 8 or an empty
 * descriptor, and createEmptyToken sets only a back color.
 */
package app.layout2;

import app.core.Color2;

final class TokenFactory {
    static BorderDescriptor createToken(int n, Color2 color2, Color2 color22) {
        BorderDescriptor tableBorder = new BorderDescriptor();
        // Codes 32, 34, 37, 40, 43, 48, 53 and 54 return a descriptor with nothing set.
        if (n != 32 && n != 34 && n != 37 && n != 40 && n != 43 && n != 48 && n != 53 && n != 54) {
            switch (n) {
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: {
                    tableBorder.setStyle(TokenFactory.mapCode(n));
                    tableBorder.setForeColor(color2);
                    break;
                }
                // Codes 14 to 17 return before the back color is applied.
                case 14: 
                case 15: 
                case 16: 
                case 17: {
                    return tableBorder;
                }
                // Any other code, including 0 and 13, gets only the back color.
                default: {
                    break;
                }
            }
            tableBorder.setBackColor(color22);
        }
        return tableBorder;
    }

    static BorderDescriptor createTokenForRows(GradientStop[] arrShapeOptions2, Color2 color2, Color2 color22) {
        if (arrShapeOptions2 == null) {
            // With no stops, the first color becomes the back color, not the second.
            return TokenFactory.createEmptyToken(color2);
        }
        BorderDescriptor tableBorder = new BorderDescriptor();
        tableBorder.setStyle(8);
        tableBorder.setForeColor(color2);
        tableBorder.setBackColor(color22);
        return tableBorder;
    }

    static BorderDescriptor createEmptyToken(Color2 color2) {
        BorderDescriptor tableBorder = new BorderDescriptor();
        tableBorder.setBackColor(color2);
        return tableBorder;
    }

    /**
     * Raises codes 1 to 6 by two and codes 8 to 12 by one, sends 7 to 2, and returns 0 for any
     * other code. For example, 1 gives 3, 7 gives 2 and 12 gives 13.
     */
    private static int mapCode(int n) {
        switch (n) {
            case 1: {
                return 3;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 5;
            }
            case 4: {
                return 6;
            }
            case 5: {
                return 7;
            }
            case 6: {
                return 8;
            }
            case 7: {
                return 2;
            }
            case 8: {
                return 9;
            }
            case 9: {
                return 10;
            }
            case 10: {
                return 11;
            }
            case 11: {
                return 12;
            }
            case 12: {
                return 13;
            }
        }
        return 0;
    }
}
