/*
 * Holds three services for one Node2 context, creating each lazily on its first request and
 * returning the same cached instance afterwards.
 */
package app.layout2;

public class ServiceRegistry {

   ServiceRegistry(Node2 context) {
      this.context = context;
   }

   /**
    * The null check makes the first call construct the BookmarkCollection; later calls return it.
    */
   public BookmarkCollection getPrimaryService() {
      return (this.primaryService == null)
         ? (this.primaryService = 
            new BookmarkCollection(this.context))
         : this.primaryService;
   }

   public SecondaryService getSecondaryService() {
      return (this.secondaryService == null)
         ? (this.secondaryService = 
            new SecondaryService(this.context))
         : this.secondaryService;
   }

   public ItemIterable getTertiaryService() {
      return (this.tertiaryService == null)
         ? (this.tertiaryService = 
            new ItemIterable(this.context))
         : this.tertiaryService;
   }

   private BookmarkCollection primaryService;
   private SecondaryService secondaryService;
   private ItemIterable tertiaryService;
   /**
    * Shared by every service this registry creates and fixed by the constructor.
    */
   private Node2 context;

}
