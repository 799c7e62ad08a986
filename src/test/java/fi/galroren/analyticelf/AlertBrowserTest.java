/*
 * Browser test that a message sent from the server through the client RPC interface appears as a
 * browser alert with the same text. AlertingElf gives the button listener a way to call the RPC
 * proxy. AlertUI puts that elf and one button in a layout. openAlertUI serves the UI once for the
 * class. The test clicks the button, waits for the alert, compares its text and accepts it.
 */
package fi.galroren.analyticelf;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.Alert;
import org.openqa.selenium.support.ui.ExpectedConditions;

import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import fi.galroren.analyticelf.client.AnalyticElfClientRpc;

/** Job 7 in the browser: a message sent through AnalyticElfClientRpc becomes an alert. */
public class AlertBrowserTest extends BrowserTestBase {

    @SuppressWarnings("serial")
    public static class AlertingElf extends AnalyticElf {
        public AlertingElf(VerticalLayout layout) {
            super(layout, "Main");
        }

        public void alert(String message) {
            getRpcProxy(AnalyticElfClientRpc.class).alert(message);
        }
    }

    @SuppressWarnings("serial")
    @Widgetset("fi.galroren.analyticelf.AnalyticElfWidgetset")
    public static class AlertUI extends UI {
        @Override
        protected void init(VaadinRequest request) {
            VerticalLayout layout = new VerticalLayout();
            AlertingElf elf = new AlertingElf(layout);
            // The elf goes into the layout beside the button, so it is attached to the UI and the
            // RPC sent from the button's listener has a widget in the browser to reach.
            layout.addComponents(elf, new Button("Alert", event -> elf.alert("Hello from the server")));
            setContent(layout);
        }
    }

    @BeforeClass
    public static void openAlertUI() throws Exception {
        open(AlertUI.class);
    }

    @Test
    public void messageFromTheServerIsAlerted() {
        // AlertUI has a single button, so the first ".v-button" on the page is the one that
        // triggers the alert.
        click(".v-button");
        Alert alert = waiting().until(ExpectedConditions.alertIsPresent());
        assertEquals("Hello from the server", alert.getText());
        // Accepting closes the dialog, so the open alert does not block the driver when close()
        // quits it after the class.
        alert.accept();
    }
}
