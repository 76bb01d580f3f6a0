/*
 * Maps numeric authority category codes to display names through one shared instance, whose
 * dictionary is filled when it is constructed. A lookup returns the stored name, or the code's
 * decimal text for any code without one.
 */
package app.layout2;

import app.core.IntKeyDictionary;

public class AuthorityCategories {
  private static AuthorityCategories INSTANCE = new AuthorityCategories();
  private IntKeyDictionary<String> categoryNames = new IntKeyDictionary<>();

  public AuthorityCategories() {
    categoryNames.set(1, "Cases");
    categoryNames.set(2, "Statutes");
    categoryNames.set(3, "Other Authorities");
    categoryNames.set(4, "Rules");
    categoryNames.set(5, "Treatises");
    categoryNames.set(6, "Regulations");
    categoryNames.set(7, "Constitutional Provisions");
  }

  public static AuthorityCategories getInstance() {
    return INSTANCE;
  }

  public String getCategoryName(int category) {
    String name = categoryNames.get(category);
    // Codes outside 1..7 have no name. For example, getCategoryName(9) returns "9".
    return name != null ? name : Integer.toString(category);
  }

}
