/*
 * A contract for matching a candidate name against a target, with an error listener.
 */
package app.core;

public interface NameMatcher
{

    public boolean matchNames(String candidate, String target);
    
    public void setListener(ErrorListener listener);

}
