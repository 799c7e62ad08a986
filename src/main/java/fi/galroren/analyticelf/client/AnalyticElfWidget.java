package fi.galroren.analyticelf.client;

import com.google.gwt.user.client.ui.Label;

/**
 * Client side widget for AnalyticElf component
 */
public class AnalyticElfWidget extends Label {

    /**
     * Stylesheets select this widget by the "analyticelf" class.
     */
    public AnalyticElfWidget() {
        // Set the CSS class name to allow styling.
        setStyleName("analyticelf");
    }
}
