/*
 * Declaration order sets the ordinals, from tag at 0 to feature at 3.
 */
package analytics;

public enum CategoryKind {
    tag, reference, order, feature;
}
