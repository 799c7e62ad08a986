/*
 * Unit tests that drive AnalyticElf without a browser. A mocked VaadinSession gives the browser
 * address and the HTTP session's creation time that the records read. Clicks reach AnalyticElf by
 * calling the layout's click listeners directly. Results are read back from actions.json and
 * viewChanges.json in the working directory. All tests share that session and those files, so a
 * test measures new records against the count on file before it acts.
 */
package fi.galroren.analyticelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vaadin.event.LayoutEvents.LayoutClickEvent;
import com.vaadin.event.LayoutEvents.LayoutClickListener;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WebBrowser;
import com.vaadin.server.WrappedSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import fi.galroren.analyticelf.client.AnalyticElfServerRpc;
import fi.galroren.analyticelf.shared.BagOfHolding;
import fi.galroren.analyticelf.shared.BagOfHolding.TimeFrame;
import fi.galroren.analyticelf.shared.ElfAction;
import fi.galroren.analyticelf.shared.ElfView;

/** Jobs 1, 2 and 5: clicks and view changes recorded and written, time frames on request. */
public class AnalyticElfTest {

    /**
     * Set as current on the JUnit thread in startSession, and again inside each worker thread of
     * the concurrency test.
     */
    private static VaadinSession session;

    @BeforeClass
    public static void startSession() {
        // Both data files are removed once, before any test of the class runs, so the records
        // start empty.
        new File("actions.json").delete();
        new File("viewChanges.json").delete();
        WebBrowser browser = mock(WebBrowser.class);
        when(browser.getAddress()).thenReturn("127.0.0.1");
        WrappedSession httpSession = mock(WrappedSession.class);
        // The session is made 90 s old so the first view change can be checked to last at least
        // 90000 ms.
        when(httpSession.getCreationTime()).thenReturn(System.currentTimeMillis() - 90000);
        session = mock(VaadinSession.class);
        when(session.getBrowser()).thenReturn(browser);
        when(session.getSession()).thenReturn(httpSession);
        // Code that calls VaadinSession.getCurrent() on this thread now gets the mock and its
        // browser address.
        VaadinSession.setCurrent(session);
    }

    @Test
    public void clickOnAComponentIsRecordedAndWritten() throws Exception {
        VerticalLayout layout = new VerticalLayout(new TextField("Name"));
        new AnalyticElf(layout, "Main");
        // Other tests in this class add to the same file in any order, so the count is taken
        // relative to what is already there.
        int before = records("actions.json").length();

        // Of the three clicks only this single click on a component is expected to be recorded;
        // the double click and the click on no component (null) are not, hence before + 1.
        click(layout, layout.getComponent(0), false);
        click(layout, layout.getComponent(0), true);
        click(layout, null, false);

        JSONArray actions = records("actions.json");
        assertEquals(before + 1, actions.length());
        JSONObject action = actions.getJSONObject(before);
        // The expected name is the component's class name and caption, "TextField" and "Name".
        assertEquals("TextField: Name", action.getString("action"));
        assertEquals("Main", action.getString("view"));
        assertEquals(session.toString(), action.getString("user"));
        assertEquals("127.0.0.1", action.getString("userIp"));
        // The timestamp is only required to lie within the last minute, which tolerates a slow
        // run.
        assertTrue(System.currentTimeMillis() - action.getLong("timestamp") < 60000);
    }

    @Test
    public void clicksOfUsersAtTheSameTimeAreAllRecorded() throws Exception {
        VerticalLayout layout = new VerticalLayout(new TextField("Name"));
        new AnalyticElf(layout, "Main");
        int before = records("actions.json").length();
        // Four threads deliver 200 clicks to one layout, so records can be written at the same
        // time.
        ExecutorService users = Executors.newFixedThreadPool(4);
        List<Future<?>> clicks = new ArrayList<Future<?>>();
        for (int i = 0; i < 200; i++) {
            clicks.add(users.submit(() -> {
                // The current session is thread-local, so each pool thread must set it before
                // clicking.
                VaadinSession.setCurrent(session);
                click(layout, layout.getComponent(0), false);
            }));
        }
        for (Future<?> click : clicks) {
            // get() waits for each click and rethrows any exception from it, so a failed click
            // fails the test.
            click.get();
        }
        users.shutdown();
        // Every one of the 200 clicks must reach the file, so no concurrent write may be lost.
        assertEquals(before + 200, records("actions.json").length());
    }

    @Test
    public void viewChangeIsWrittenAndLaterClicksCountUnderTheNewView() throws Exception {
        VerticalLayout layout = new VerticalLayout(new CheckBox("Remember me"));
        AnalyticElf elf = new AnalyticElf(layout, "Main");

        // This first change leaves Main, and its duration is expected to count from the session's
        // creation 90 s ago.
        elf.recordViewChange("Settings");
        click(layout, layout.getComponent(0), false);

        JSONArray changes = records("viewChanges.json");
        JSONObject change = changes.getJSONObject(changes.length() - 1);
        assertEquals("Main", change.getString("oldView"));
        assertEquals("Settings", change.getString("newView"));
        assertTrue(change.getLong("duration") >= 90000);
        assertEquals("127.0.0.1", change.getString("userIp"));
        // A second change, from Settings to Settings, must last under 90000 ms: it counts from the
        // previous change, not from session start.
        elf.recordViewChange("Settings");
        changes = records("viewChanges.json");
        assertTrue(changes.getJSONObject(changes.length() - 1).getLong("duration") < 90000);
        // The DAY bag must list the check box click under Settings, because it came after the
        // change.
        Map<ElfView, List<ElfAction>> views = elf.getBaggy(TimeFrame.DAY).viewData;
        for (ElfView view : views.keySet()) {
            if (view.name.equals("Settings")) {
                assertEquals("CheckBox: Remember me", views.get(view).get(0).name);
                return;
            }
        }
        // Reached only when no view in the bag is named Settings.
        throw new AssertionError("no view Settings in " + views.keySet().size() + " views");
    }

    @Test
    public void eachTimeFrameHandlerPutsItsBagIntoTheState() {
        // A new elf is expected to start with the DAY time frame in its state.
        AnalyticElf elf = new AnalyticElf(new VerticalLayout(), "Main");
        assertEquals(TimeFrame.DAY, elf.getState().bagOfHolding.timeFrame);
        // The server RPC implementation that the elf registered, called here as the browser would
        // call it.
        AnalyticElfServerRpc rpc = ServerRpcManager.getRpcProxy(elf, AnalyticElfServerRpc.class);

        rpc.weekClicked(new MouseEventDetails());
        assertEquals(TimeFrame.WEEK, elf.getState().bagOfHolding.timeFrame);
        rpc.monthClicked(new MouseEventDetails());
        assertEquals(TimeFrame.MONTH, elf.getState().bagOfHolding.timeFrame);
        rpc.yearClicked(new MouseEventDetails());
        assertEquals(TimeFrame.YEAR, elf.getState().bagOfHolding.timeFrame);
        rpc.dayClicked(new MouseEventDetails());
        BagOfHolding bag = elf.getState().bagOfHolding;
        assertEquals(TimeFrame.DAY, bag.timeFrame);
        // The bag must carry view data after a switch back to DAY.
        assertTrue(bag.viewData != null);
    }

    /** Delivers a click to the listeners of the layout, as the framework does. */
    private static void click(VerticalLayout layout, Component clicked, boolean doubleClick) {
        MouseEventDetails details = new MouseEventDetails();
        details.setType(doubleClick ? 2 : 1); // the browser's event types ONDBLCLICK and ONCLICK
        // The clicked component is passed as both the clicked and the child component, and null is
        // passed for a click on the layout itself.
        LayoutClickEvent event = new LayoutClickEvent(layout, details, clicked, clicked);
        // Each registered layout click listener is called synchronously on the calling thread.
        for (Object listener : layout.getListeners(LayoutClickEvent.class)) {
            ((LayoutClickListener) listener).layoutClick(event);
        }
    }

    private static JSONArray records(String file) throws Exception {
        // A missing file counts as an empty array, so before is 0 on a fresh run; otherwise the
        // whole file is parsed as one UTF-8 JSON array.
        return new File(file).exists()
                ? new JSONArray(new String(Files.readAllBytes(Paths.get(file)), "utf-8"))
                : new JSONArray();
    }
}
