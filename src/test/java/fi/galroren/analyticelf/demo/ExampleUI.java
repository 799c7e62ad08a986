package fi.galroren.analyticelf.demo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import elemental.json.Json;
import elemental.json.JsonArray;
import fi.galroren.analyticelf.AnalyticElf;
import fi.galroren.analyticelf.javascript.JsRingGraph;
import fi.galroren.analyticelf.shared.BagOfHolding;
import fi.galroren.analyticelf.shared.ElfAction;

/**
 * The example application: clicks on the layout's components are recorded, the button moves to a
 * second view, and the ring graph shows the year's actions per view when the page opens.
 */
@SuppressWarnings("serial")
@Widgetset("fi.galroren.analyticelf.AnalyticElfWidgetset")
public class ExampleUI extends UI {

    @Override
    protected void init(VaadinRequest request) {
        VerticalLayout layout = new VerticalLayout();
        AnalyticElf elf = new AnalyticElf(layout, "Main");
        Label label = new Label("Clicks on this text are recorded too.");
        label.setCaption("Info");
        // A Button's own click never reaches the layout click listener, so it records no action.
        Button settings = new Button("Go to Settings",
                event -> elf.recordViewChange("Settings"));
        layout.addComponents(elf, new TextField("Name"), new CheckBox("Remember me"), label,
                settings, ringGraph(elf));
        setContent(layout);
    }

    /** A segment per view, sized by its actions' counts in the year and split by them. */
    private static JsRingGraph ringGraph(AnalyticElf elf) {
        List<Integer> visits = new ArrayList<Integer>();
        JsonArray actionData = Json.createArray();
        for (List<ElfAction> actions : elf.getBaggy(BagOfHolding.TimeFrame.YEAR).viewData.values()) {
            JsonArray counts = Json.createArray();
            int sum = 0;
            for (ElfAction action : actions) {
                counts.set(counts.length(), action.count);
                sum += action.count;
            }
            visits.add(sum);
            actionData.set(actionData.length(), counts);
        }
        JsRingGraph graph = new JsRingGraph();
        graph.getState().visitData = visits.toArray(new Integer[0]);
        graph.getState().actionData = actionData;
        return graph;
    }

    public static void main(String[] args) throws Exception {
        start(8080, ExampleUI.class).join();
    }

    /** Serves the UI with Jetty at the port's root; port 0 takes a free port. */
    public static Server start(int port, Class<? extends UI> ui) throws Exception {
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder servlet = new ServletHolder(new VaadinServlet());
        servlet.setInitParameter("UI", ui.getName());
        context.addServlet(servlet, "/*");
        server.setHandler(context);
        server.start();
        return server;
    }
}
