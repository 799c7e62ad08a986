package fi.galroren.analyticelf.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.MouseEventDetailsBuilder;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.Connect;

import fi.galroren.analyticelf.AnalyticElf;
import fi.galroren.analyticelf.shared.ElfAction;
import fi.galroren.analyticelf.shared.ElfView;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Connect(AnalyticElf.class)
public class AnalyticElfConnector extends AbstractComponentConnector {

    /**
     * Proxy for calls to the server; calls on it are queued and sent to the server-side component.
     */
    AnalyticElfServerRpc rpc = RpcProxy.create(
            AnalyticElfServerRpc.class, this);

    public AnalyticElfConnector() {
        registerRpc(AnalyticElfClientRpc.class, new AnalyticElfClientRpc() {
            @Override
            public void alert(String message) {
                Window.alert(message);
            }
        });

        // Every click anywhere on the widget is reported as a day click.
        getWidget().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Coordinates in the details are relative to the widget's own element.
                MouseEventDetails mouseDetails = MouseEventDetailsBuilder
                        .buildMouseEventDetails(event.getNativeEvent(),
                                getWidget().getElement());
                rpc.dayClicked(mouseDetails);
            }
        });

    }

    @Override
    protected Widget createWidget() {
        return GWT.create(AnalyticElfWidget.class);
    }

    @Override
    public AnalyticElfWidget getWidget() {
        return (AnalyticElfWidget) super.getWidget();
    }

    @Override
    public AnalyticElfState getState() {
        return (AnalyticElfState) super.getState();
    }

    // We must implement this method to listen to changes in the
    // "shared state" of the Component. Whenever something is
    // changed in the shared State the framework will send
    // a RPC call to the client-side telling that something
    // has changed in the State.
    //
    // This method will be executed whenever the state has
    // changed on the server-side.
    //
    // Here we set the Label's text to show the last view
    // and the name of its first action.
    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);

        // Requires bagOfHolding and viewData to be set. With no views the label is emptied, and a
        // view with no actions is shown by its name alone.
        Set<ElfView> views = getState().bagOfHolding.viewData.keySet();
        ElfView view = null;
        // The loop leaves view on the last key in the map's sort order.
        Iterator<ElfView> i = views.iterator();
        while (i.hasNext()) {
            view = i.next();
        }

        if (view == null) {
            getWidget().setText("");
            return;
        }
        List<ElfAction> actions = getState().bagOfHolding.viewData.get(view);
        String text = "Last elf view: " + view.name;
        if (!actions.isEmpty()) {
            text += " and it's first action " + actions.get(0).name;
        }
        getWidget().setText(text);
    }
}
