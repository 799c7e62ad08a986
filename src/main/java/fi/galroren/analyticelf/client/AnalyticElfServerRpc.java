/*
 * Client-to-server calls carrying mouse details; the connector sends dayClicked on each widget
 * click.
 */
package fi.galroren.analyticelf.client;

import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.communication.ServerRpc;

/**
 * Server side RPC interface
 */
public interface AnalyticElfServerRpc extends ServerRpc {

    /**
     * The mouse details carry click coordinates relative to the widget's element.
     */
    public void dayClicked(MouseEventDetails mouseDetails);

    public void weekClicked(MouseEventDetails mouseDetails);

    public void monthClicked(MouseEventDetails mouseDetails);

    public void yearClicked(MouseEventDetails mouseDetails);
}
