/*
 * Untyped result hook; each implementer casts the value to the type its request returns.
 */
package app.order;

public interface Callback {
    void accept(Object object);
}
