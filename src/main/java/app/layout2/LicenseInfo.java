/*
 * A static holder of two flags and a fixed product-name string; isLicensed reports the private
 * flag.
 */
package app.layout2;

final class LicenseInfo
{
    private static boolean licensed;
    static boolean evaluation;
    
    public static String getProductName() {
        return "Docsmith for Android via Java 23.3.0";
    }
    
    static boolean isLicensed() {
        return LicenseInfo.licensed;
    }
}
