/*
 * The name MainActivity calls the screen builders by: the same static members as ErrorMessages,
 * which holds them all.
 */
package app.order;

public abstract class CatalogPanels extends ErrorMessages {
}
