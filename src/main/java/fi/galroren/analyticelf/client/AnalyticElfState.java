/*
 * Server-synced state; the connector rebuilds its label text from bagOfHolding whenever it
 * changes.
 */
package fi.galroren.analyticelf.client;

import com.vaadin.shared.AbstractComponentState;

import fi.galroren.analyticelf.shared.BagOfHolding;

/**
 * Shared State between client & server.
 */
public class AnalyticElfState extends AbstractComponentState {

    public BagOfHolding bagOfHolding;

}
