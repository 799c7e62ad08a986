/*
 * Server-to-client call that the connector shows as a browser alert.
 */
package fi.galroren.analyticelf.client;

import com.vaadin.shared.communication.ClientRpc;

/**
 * Client side RPC interface
 */
public interface AnalyticElfClientRpc extends ClientRpc {
    public void alert(String message);
}
