package fi.galroren.analyticelf;

import com.vaadin.event.LayoutEvents;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;

import fi.galroren.analyticelf.client.AnalyticElfServerRpc;
import fi.galroren.analyticelf.client.AnalyticElfState;
import fi.galroren.analyticelf.shared.BagOfHolding;

/**
 * AnalyticElf class is a simple adapter for ElfHole.
 *
 * ElfHole is a singleton, so there can be only one ElfHole per Java virtual
 * machine. Despite that, even though deploying multiple AnalyticElf objects
 * would be dumb, it should not cause problems.
 */
@SuppressWarnings("serial")
public class AnalyticElf extends AbstractComponent {

    /**
     * Set from the constructor and replaced by recordViewChange; every recorded action is
     * attributed to this view.
     */
    private String currentView;
    private ElfHole elfHole;

    /**
     *
     * ServerRpc implementation
     * being used to return data gathered in the ElfHole
     *
     */
    private AnalyticElfServerRpc rpc = new AnalyticElfServerRpc() {

        // Each handler builds a fresh bag for its time frame. Calling getState() marks the
        // component dirty, so the new bag reaches the client on the next response.
        @Override
        public void dayClicked(MouseEventDetails mouseDetails) {
        		getState().bagOfHolding = elfHole.getData(BagOfHolding.TimeFrame.DAY);        	
        }

        @Override
        public void weekClicked(MouseEventDetails mouseDetails) {
        		getState().bagOfHolding = elfHole.getData(BagOfHolding.TimeFrame.WEEK);  
        }

        @Override
        public void monthClicked(MouseEventDetails mouseDetails) {
        		getState().bagOfHolding = elfHole.getData(BagOfHolding.TimeFrame.MONTH);        	
        }

        @Override
        public void yearClicked(MouseEventDetails mouseDetails) {        	
        		getState().bagOfHolding = elfHole.getData(BagOfHolding.TimeFrame.YEAR);        	
        }
    };
    /**
     * Constructor. Must be called with initialView before actually starting to
     * use the AnalyticElf.
     *
     * When constructing AnalyticElf adds click listener to parentLayout. This
     * might cause problems in special cases where other click listeners are
     * added after AnalyticElf is constructed or other listeners in child
     * components prevent the event from propagating to parent. In practice
     * first case should not be a problem and in the second case one view cannot
     * possibly be responsible for analyzing its own child components so
     * AnalyticElf would have to be used in those subviews anyways.
     *
     * @param parentLayout
     * @param initialView
     */
    public AnalyticElf(AbstractOrderedLayout parentLayout, String initialView) {
    		// The constructor fills the state with the DAY bag, so the client has data before any
    		// time frame is clicked.
    		registerRpc(rpc);
        currentView = initialView;
        elfHole = ElfHole.getInstance();
        parentLayout.addLayoutClickListener(getClickListener());
        getState().bagOfHolding = elfHole.getData(BagOfHolding.TimeFrame.DAY);        
    }

    /**
     * Builds a new bag on each call and leaves the shared state unchanged.
     */
    public BagOfHolding getBaggy(BagOfHolding.TimeFrame t) {
        return elfHole.getData(t);
    }

    /**
     * Generate click listener that is added to components.
     *
     * @return
     */
    public LayoutEvents.LayoutClickListener getClickListener() {
        return new LayoutEvents.LayoutClickListener() {

            @Override
            public void layoutClick(LayoutEvents.LayoutClickEvent event) {
                // double clicks are ignored, listen
                // click (penultimate event when clicked) instead
                if (event.isDoubleClick()) {
                    return;
                }

                recordAction(event.getClickedComponent());
            }
        };
    }

    /**
     * Record an action for the clicked component
     *
     * Do nothing if component is null (might be the case if click was on the
     * layout itself).
     *
     * @param clickedComponent
     */
    public void recordAction(Component clickedComponent) {
        if (clickedComponent == null) {
            return;
        }

        // Example: a Button captioned "Save" is recorded as "Button: Save"; a component with no
        // caption gives "Button: null".
        String componentName = clickedComponent.getClass().getSimpleName()
                + ": " + clickedComponent.getCaption();
        elfHole.recordAction(VaadinSession.getCurrent(), currentView,
                componentName);
    }

    /**
     * Update currentView and add record of view change event
     *
     * @param newView
     */
    public void recordViewChange(String newView) {
        // The record is written before the update, so oldView is the view being left.
        elfHole.recordViewChange(VaadinSession.getCurrent(), currentView,
                newView);
        currentView = newView;
    }
    
    @Override
    public AnalyticElfState getState() {
		// The cast holds only while the state class is AnalyticElfState.
		return (AnalyticElfState) super.getState();
    }
}
