/*
 * Plain holder for two boolean switches, both false until set.
 */
package app.layout;

class Flags
{
  boolean enabled;
  boolean visible;
}
