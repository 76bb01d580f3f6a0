/*
 * Converts document setting values between their text forms and integer codes, in both directions.
 * Four registries hold name/code pairs and are filled once in the static block. One index table
 * serves both parseProtectionValue and parseCompressionValue. The format and parse methods pair up
 * by the codes they use, not by their names: e.g. formatViewValue and parseProtectionValue
 * round-trip 3, 4 and 5, and formatZoomValue pairs with parseCompressionValue.
 */
package app.layout2;

import app.core.FontNameRegistry;
import app.core.StringIndexMap2;

final class DocumentSettingValues
{
    private static FontNameRegistry loadAxisValues=new FontNameRegistry();

    private static FontNameRegistry compressionValues=new FontNameRegistry();

    private static FontNameRegistry viewValues;

    private static FontNameRegistry zoomValues;

    private static final StringIndexMap2 protectionValues;

    static
    {
        viewValues=new FontNameRegistry();
        viewValues.register("none", 0);
        viewValues.register("full-page", 1);
        viewValues.register("", 2);
        viewValues.register("", 3);
        zoomValues = new FontNameRegistry();
        zoomValues.register("letter", 1);
        zoomValues.register("e-mail", 2);
        compressionValues.register("CompressPunctuation", 1);
        compressionValues.register(
                "CompressPunctuationAndJapaneseKana", 2);
        compressionValues.register("DontCompress", 0);
        loadAxisValues.register("tracked-changes", 0);
        loadAxisValues.register("comments", 1);
        loadAxisValues.register("forms", 2);
        loadAxisValues.register("read-only", 3);
        // The code for none is -1, which is also parseProtectionCode's default for unknown names.
        loadAxisValues.register("none", -1);
        protectionValues = new StringIndexMap2("clean", "normal", "print",
                "outline", "master-pages", "web");
    }

    static String formatProtectionValue(int i)
    {
        // Reads zoomValues: code 1 gives "letter", 2 gives "e-mail", and any other code the
        // default.
        return zoomValues.nameOrDefault(i, "");
    }

    static String formatCompressionValue(int i)
    {
        // Reads viewValues; unregistered codes give "none".
        return viewValues.nameOrDefault(i, "none");
    }

     static String formatViewValue(int i)
     {
         String type="print";
         // Codes 3, 4 and 5 map to master-pages, normal and web; every other code gives print.
         switch(i)
         {
             case 3:
             {
                 type="master-pages";
                 break;
             }
             case 4:
             {
                 type="normal";
                 break;
             }
             case 5:
             {
                 type="web";
                 break;
             }
         }
         return type;
     }

    static String formatZoomValue(int i)
    {
        String primaryType="";
        // Only code 1 has a name here, "clean".
        if(i==1)
        {
            primaryType="clean";
        }
        return primaryType;
    }

    static String formatCompressionName(int i)
    {
        return compressionValues.nameOrDefault(i,
                "DontCompress");
    }

    static String formatProtectionName(int i)
    {
        return loadAxisValues.nameOrDefault(i, "none");
    }

    static int parseZoomValue(String s)
    {
        return zoomValues.idOf(s, 0);
    }

    static int parseViewValue(String s)
    {
        return viewValues.idOf(s, 0);
    }

    static int parseProtectionValue(String s)
    {
        int id;
        // Positions in protectionValues: normal gives 4, outline or master-pages give 3, and web
        // gives 5; clean, print and unknown text all give 1.
        switch(protectionValues.indexOf(s))
        {
            case 1:
            {
                id=4;
                break;
            }
            case 3:
            case 4:
            {
                id=3;
                break;
            }
            case 5:
            {
                id=5;
                break;
            }
            default:
            {
                id=1;
            }
        }
        return id;
    }

    static int parseCompressionValue(String s)
    {
        int id;
        // "clean", at position 0, is the only value that gives 1.
        if(protectionValues.indexOf(s)==0)
        {
            id=1;
        }
        else
        {
            id=0;
        }
        return id;
    }

    static int parseCompressionCode(String s)
    {
        // Unknown names give 0, the DontCompress code.
        return compressionValues.idOf(s, 0);
    }

    static int parseProtectionCode(String s)
    {
        return loadAxisValues.idOf(s, -1);
    }
}
