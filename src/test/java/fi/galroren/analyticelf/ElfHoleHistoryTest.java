/*
 * Tests that ElfHole reads records written earlier by DataPersister on its first use and builds
 * statistics for each time frame from them. The setup writes four actions and four view changes;
 * the u3 records are three days old, the rest new. Only then does it touch ElfHole. Two tests
 * compare bags through describe(), and a third checks that loading from a missing, empty or
 * non-array file leaves the list unchanged.
 */
package fi.galroren.analyticelf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import fi.galroren.analyticelf.shared.BagOfHolding;
import fi.galroren.analyticelf.shared.BagOfHolding.TimeFrame;
import fi.galroren.analyticelf.shared.ElfAction;
import fi.galroren.analyticelf.shared.ElfView;

/** Jobs 3 and 4: the history read back on first use, and the statistics of a time frame. */
public class ElfHoleHistoryTest {

    /**
     * 3 × 24 × 3600 × 1000 = 259200000 ms: older than a day, inside a week.
     */
    private static final long THREE_DAYS = 3 * 24 * 3600 * 1000L;

    @BeforeClass
    public static void writeHistoryThenStart() {
        DataPersister persister = new DataPersister();
        persister.saveActionsToFile(Arrays.asList(
                action("u1", "Main", "TextField: Name", 0),
                action("u1", "Main", "TextField: Name", 0),
                action("u2", "Alpha", "Label: Info", 0),
                action("u3", "Main", "CheckBox: Old", THREE_DAYS)));
        persister.saveViewChangesToFile(Arrays.asList(
                change("u1", "Zeta", "Main", 1000, 0),
                change("u1", "Zeta", "Main", Integer.MAX_VALUE, 0),
                change("u2", "Main", "Alpha", 500, 0),
                change("u3", "Main", "Alpha", 250, THREE_DAYS)));
        // ElfHole is first obtained only after both lists are saved, so the history it reads on
        // first use contains them.
        ElfHole.getInstance();
    }

    @Test
    public void recordsOnFileAreReadBackOnFirstUse() {
        BagOfHolding bag = ElfHole.getInstance().getData(TimeFrame.YEAR);
        // Over the year the users are u1, u2 and u3, so the count is 3.
        assertEquals(3, bag.totalUserCount);
        // Worked: Main 750 = 500 + 250, from the two changes that leave Main; Zeta 2147484647 =
        // 1000 + 2147483647, a sum past int range; Alpha is never left, so its duration is 0.
        // TextField: Name has count 2, from u1's two clicks.
        assertEquals("Alpha 0 {Label: Info=1}, Main 750 {CheckBox: Old=1, TextField: Name=2}, "
                + "Zeta 2147484647 {}", describe(bag));
    }

    @Test
    public void statisticsLeaveOutWhatIsOlderThanTheFrame() {
        BagOfHolding day = ElfHole.getInstance().getData(TimeFrame.DAY);
        assertEquals(TimeFrame.DAY, day.timeFrame);
        // The three-day-old u3 records drop out of the day, leaving 2 users and no CheckBox: Old.
        // Yet Main still shows 750, so the expected duration includes u3's old 250 ms change.
        assertEquals(2, day.totalUserCount);
        assertEquals("Alpha 0 {Label: Info=1}, Main 750 {TextField: Name=2}, Zeta 2147484647 {}",
                describe(day));
        // A week covers the three-day-old records again, so u3 counts.
        assertEquals(3, ElfHole.getInstance().getData(TimeFrame.WEEK).totalUserCount);
    }

    @Test
    public void missingEmptyOrBrokenFileLeavesTheListAsItWas() throws Exception {
        DataPersister persister = new DataPersister();
        // The cases are: no file (null), an empty file, and a JSON object where an array is read.
        for (String content : new String[] { null, "", "{\"user\": \"u1\"}" }) {
            new File("actions.json").delete();
            if (content != null) {
                Files.write(Paths.get("actions.json"), content.getBytes("utf-8"));
            }
            List<ActionRecord> actions = new ArrayList<ActionRecord>();
            actions.add(action("u0", "Main", "Label: Info", 0));
            persister.loadActionsFromFile(actions);
            // The file content is the assertion message, so a failure names its case.
            assertEquals(content, 1, actions.size());
            assertEquals(content, "u0", actions.get(0).user);
        }
    }

    /** Views in the bag's order, each with its duration and its actions' counts by name. */
    private static String describe(BagOfHolding bag) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<ElfView, List<ElfAction>> view : bag.viewData.entrySet()) {
            // A TreeMap keyed by name gives a stable order whatever the order of the action list.
            Map<String, Integer> counts = new TreeMap<String, Integer>();
            for (ElfAction action : view.getValue()) {
                counts.put(action.name, action.count);
            }
            // Views are written in the map's iteration order; the expected strings list them by
            // name.
            text.append(text.length() > 0 ? ", " : "").append(view.getKey().name).append(' ')
                    .append(view.getKey().duration).append(' ').append(counts);
        }
        return text.toString();
    }

    private static ActionRecord action(String user, String view, String name, long age) {
        ActionRecord record = new ActionRecord();
        record.user = user;
        record.view = view;
        record.action = name;
        // The timestamp is now minus the age, so an age of 0 makes a record from this moment.
        record.timestamp = new Date(System.currentTimeMillis() - age);
        record.userIp = "127.0.0.1";
        return record;
    }

    private static ViewChangeRecord change(String user, String oldView, String newView,
            long duration, long age) {
        ViewChangeRecord record = new ViewChangeRecord();
        record.user = user;
        record.oldView = oldView;
        record.newView = newView;
        record.duration = duration;
        record.timestamp = new Date(System.currentTimeMillis() - age);
        record.userIp = "127.0.0.1";
        return record;
    }
}
