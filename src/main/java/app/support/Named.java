/*
 * Declares no methods; it only marks the types that implement it.
 */
package app.support;

public interface Named {
}
