/*
 * Constructed from alpha, depth, level and a Tag type; the object exposes no members.
 */
package app.layout2;

final class ShadowParams {
	ShadowParams(float alpha, float depth, int level, Tag type) {
	}
}
