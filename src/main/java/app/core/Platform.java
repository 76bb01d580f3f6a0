/*
 * Works out once, at class loading, which operating system family the program runs on and exposes
 * it through static queries. On Android the static block also sets a fixed storage path.
 */
package app.core;

import java.io.File;

public final class Platform {
   private static final int WINDOWS = 0;
   private static final int LINUX = 1;
   private static final int OSX = 2;
   private static final int ANDROID = 3;
   private static final int PLATFORM = detectPlatform();
   private static String sdcardPath;

   /**
    * Any name not starting with Windows or Mac OS counts as Linux, unless the runtime name starts
    * with Android.
    */
   private static int detectPlatform() {
      String osName = System.getProperty("os.name");
      if (osName.startsWith("Windows")) {
         return WINDOWS;
      } else if (osName.startsWith("Mac OS")) {
         return OSX;
      } else {
         String runtimeName = System.getProperty("java.runtime.name");
         return (runtimeName.startsWith("Android")) ? ANDROID : LINUX;
      }
   }

   public static boolean isKnownPlatform() {
      // detectPlatform returns only these four values, so this is always true.
      return PLATFORM == LINUX || PLATFORM == OSX || PLATFORM == ANDROID || PLATFORM == WINDOWS;
   }

   public static boolean isAndroid() {
      return PLATFORM == ANDROID;
   }

   public static boolean isLinux() {
      return PLATFORM == LINUX;
   }

   public static boolean isWindows() {
      return PLATFORM == WINDOWS;
   }

   public static int getPlatform() {
      return PLATFORM;
   }

   public static ErrorInfo notImplemented() {
      return new ErrorInfo(new Exception("not implement yet"));
   }

   static {
      // PLATFORM is declared above this block, so it is already set when isAndroid runs here.
      if (isAndroid()) {
         sdcardPath = "/sdcard/";
         File dataDir = new File(sdcardPath, "Aspose.Data");
         dataDir.getPath();
      }
   }
}
