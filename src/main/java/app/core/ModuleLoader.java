package app.core;

/*
 * Module loader Facade
 */
public final class ModuleLoader
{
   /**
    * Exactly one of these two fields is set once startup has run.
    */
   private static volatile ModuleInitializer initializer;

   private static volatile Throwable initError;

   /*
    * list of "trigger" classes for modules
    * the loader will call Class.forName() on the respective class to initialize the module
    */
   private static final String[] MODULE_CLASSES = {

                                                   EcParameters.class.getName(),
                                                   DsaSupport.class.getName()
                                                  };


   /**
    * Initializes the modules once.
    * 
    * @return true
    * @throws LibraryException if module startup fails or a previous startup has failed
    */
   public static boolean ensureInitialized() {
       // Only one thread runs startup. Later calls just check the stored outcome, and after any
       // failure every call throws LibraryException.
       synchronized ("READY") {
           if (ModuleLoader.initializer != null || ModuleLoader.initError != null) {
               if (ModuleLoader.initError != null) {
                   throw new LibraryException("Module in error status: " + ModuleLoader.initError.getMessage(), ModuleLoader.initError);
               }
           }
           else {
               // An ExceptionInInitializerError from a module is an Error, so it escapes this
               // catch and reaches the first caller. initError is already set, so later calls
               // throw LibraryException.
               try {
                   ModuleLoader.initializer = new ModuleInitializer();
               }
               catch (Exception ex) {
                   ModuleLoader.initError = ex;
                   // setError replaces initError with this LibraryException and throws it.
                   setError(new LibraryException("Module startup failed: " + ex.getMessage(), ex));
               }
           }
       }
       return true;
   }


   public static boolean hasFailed()
   {
      return initError != null;
   }


   public static String getStatus()
   {
      // Swallows only LibraryException. Errors raised during startup still propagate.
      try
      {
         ensureInitialized();
      }
      catch (LibraryException e)
      {
         // ignore
      }
      if (initError != null)
      {
         return initError.getMessage();
      }
      return "READY";
   }


   static void setError(LibraryException thrw)
   {
      // The failure is recorded before the throw, so hasFailed and later ensureInitialized calls
      // see it.
      initError = thrw;
      throw thrw;
   }


   static void failWith(String message)
   {
      setError(new LibraryException(message));
   }


   /*
    * forward call to specific module loader class
    */
   private static void loadModule(String className)
   {
      try
      {
         // Loading with initialization runs the module's static initializers.
         Class.forName(className);
      }
      catch (ExceptionInInitializerError e)
      {
         // The cause is stored where there is one, so status messages show the module's own
         // exception.
         if (e.getCause() != null)
         {
            initError = e.getCause();
         }
         else
         {
            initError = e;
         }
         throw e;
      }
      catch (ClassNotFoundException e)
      {
         initError = e;
         throw new IllegalStateException("Unable to initialize module: " + e.getMessage(), e);
      }
   }

   /**
    * Loads the module classes in list order
    */
   static final class ModuleInitializer
   {
      ModuleInitializer()
      {
         for (String moduleClass : MODULE_CLASSES)
         {
            // once a module has failed,
            // the remaining modules are skipped
            if (!ModuleLoader.hasFailed())
            {
               loadModule(moduleClass);
            }
         }
      }
   }
}
