/*
 * Turns an edit-as code into its name: -1 gives Group, 0 through 6 run from Canvas to Target, and
 * any other value throws IllegalArgumentException.
 */
package app.layout2;

final class EditAsNames {
   public static String editAsName(int editAs) {
      switch(editAs) {
      case -1:
         return "Group";
      case 0:
         return "Canvas";
      case 1:
         return "OrganizationalChart";
      case 2:
         return "Radial";
      case 3:
         return "Cycle";
      case 4:
         return "Pyramid";
      case 5:
         return "Venn";
      case 6:
         return "Target";
      default:
         throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown EditAs value, please update EditAsEnum.ToString().");
      }
   }
}
