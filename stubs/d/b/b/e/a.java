// Stand-in for d.b.b.e.a, the Amazic ads library's general ad callback (obfuscated name), as
// passed to the splash app-open ad calls of AppOpenManager. Ads are not rebuilt: the only event
// ever delivered is g(), the "next action" that lets the screen go on once no ad came.
package d.b.b.e;

public class a {

    /** The ad step is over (here: no ad came); the screen carries on. */
    public void g() {
    }
}
