/*
 * Plain pair of a name and a mutable list of string values.
 */
package app.layout2;

import java.util.ArrayList;

final class NamedList {

	String name;

	ArrayList<String> values = new ArrayList<>();
}
