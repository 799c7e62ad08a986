package fi.galroren.analyticelf;

import com.vaadin.server.VaadinSession;

import fi.galroren.analyticelf.shared.BagOfHolding;
import fi.galroren.analyticelf.shared.ElfAction;
import fi.galroren.analyticelf.shared.ElfView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The main purpose of ElfHole is to gather data for and return BagOfHoldings as
 * responses to calls from AnalyticElf. Another purpose is to handle loading data
 * to and saving data from permanent storage.
 *
 * ElfHole is a singleton so only one ElfHole instance can exist at a time.
 */
public class ElfHole {

    private static ElfHole instance;
    private DataPersister dataPersister;
    private List<ActionRecord> actions;
    private List<ViewChangeRecord> viewChanges;

    public static synchronized ElfHole getInstance() {
        // The first call creates the instance and loads both files. Later calls return the same
        // object for the life of the class loader.
        return instance != null ? instance : (instance = new ElfHole());
    }

    private ElfHole() {
        // The lists must exist before loading, because the persister appends into them.
        actions = new ArrayList<ActionRecord>();
        viewChanges = new ArrayList<ViewChangeRecord>();
        dataPersister = new DataPersister();
        dataPersister.loadActionsFromFile(actions);
        dataPersister.loadViewChangesFromFile(viewChanges);
    }

    /**
     * Add a new ActionRecord representing the given action to actions array and
     * persist it
     *
     * @param session
     * @param currentView
     * @param componentName
     */
    public synchronized void recordAction(VaadinSession session, String currentView,
            String componentName) {
        ActionRecord record = new ActionRecord();
        // The session's toString() acts as the user key, so one session is one user in every
        // count.
        record.user = session.toString();
        record.view = currentView;
        record.action = componentName;
        record.timestamp = new Date();
        record.userIp = session.getBrowser().getAddress();
        actions.add(record);
        dataPersister.saveActionsToFile(actions);
    }

    /**
     * Add a new ViewChangeRecord representing the change to viewChanges array
     * and persist it
     *
     * @param session
     * @param oldView
     * @param newView
     */
    public synchronized void recordViewChange(VaadinSession session, String oldView,
            String newView) {
        ViewChangeRecord record = new ViewChangeRecord();
        record.user = session.toString();
        record.oldView = oldView;
        record.newView = newView;
        // The time spent in oldView, since this session's previous view change or, before its
        // first one, since the HTTP session was created.
        record.duration = getDurationFromSession(session);
        record.timestamp = new Date();
        record.userIp = session.getBrowser().getAddress();
        viewChanges.add(record);
        dataPersister.saveViewChangesToFile(viewChanges);
    }

    /**
     * Time in milliseconds since the session entered its current view: its last
     * recorded view change, or the creation of the current session
     *
     * @param session
     * @return
     */
    private long getDurationFromSession(VaadinSession session) {
        // Reads the current session, so it must run on a request thread where
        // VaadinSession.getCurrent() is set.
        long creationTimeUnix = VaadinSession.getCurrent().getSession()
                .getCreationTime();
        long viewStartUnix = creationTimeUnix;
        for (ViewChangeRecord vcr : viewChanges) {
            if (vcr.user.equals(session.toString())) {
                viewStartUnix = Math.max(viewStartUnix, vcr.timestamp.getTime());
            }
        }
        return System.currentTimeMillis() - viewStartUnix;
    }

    /**
     * Return a BagOfHoldings for the given TimeFrame
     *
     * @param timeFrame
     */
    public synchronized BagOfHolding getData(BagOfHolding.TimeFrame timeFrame) {
        BagOfHolding bag = new BagOfHolding();
        bag.timeFrame = timeFrame;
        Date filterDate = getFilterDate(timeFrame);
        bag.totalUserCount = getTotalUserCount(filterDate);
        bag.currentUserCount = getCurrentUserCount();
        bag.viewData = getViewData(filterDate);

        return bag;
    }

    /**
     * Get the total count of unique users from viewChanges after filterDate
     *
     * @param filterDate
     * @return
     */
    private int getTotalUserCount(Date filterDate) {
        Set<String> uniqueUsers = new HashSet<String>();
        for (ViewChangeRecord vcr : viewChanges) {
            // Uses strict after(), so a record stamped exactly at filterDate is not counted. Only
            // view changes count here; users who only clicked are not included.
            if (vcr.timestamp.after(filterDate)) {
                uniqueUsers.add(vcr.user);
            }
        }
        return uniqueUsers.size();
    }

    /**
     * Date after which the time frame is considered as actual statistic. Works
     * relative to the current date.
     *
     * @param timeFrame
     * @return
     */
    private Date getFilterDate(BagOfHolding.TimeFrame timeFrame) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Steps one calendar unit back from now. WEEK subtracts 7 days. On 31 March, MONTH gives
        // the last day of February, because Calendar clamps the day.
        cal.add(getTimeFrameIdentifier(timeFrame), -1);

        return cal.getTime();
    }

    /**
     * Return Calendar field identifier from TimeFrame
     *
     * @param timeFrame
     * @return
     */
    private int getTimeFrameIdentifier(BagOfHolding.TimeFrame timeFrame) {
        switch (timeFrame) {
        case DAY:
            return Calendar.DAY_OF_YEAR;
        case WEEK:
            return Calendar.WEEK_OF_YEAR;
        case MONTH:
            return Calendar.MONTH;
        // Only YEAR reaches this branch among the four time frames.
        default: // YEAR and DEFAULT
            return Calendar.YEAR;
        }
    }

    /**
     * Return the count of current users.
     *
     * Amount of users isn't calculated right now, so a hard-coded value is
     * returned.
     *
     * @return
     */
    private int getCurrentUserCount() {
        return 2;
    }

    /**
     * Prepare and create the SortedMap containing the data used to fill
     * BagOfHoldings.viewData.
     *
     * @param filterDate date after which the ActionRecords' timestamps must be,
     *            relative to current date
     * @return
     */
    private SortedMap<ElfView, List<ElfAction>> getViewData(Date filterDate) {
        // The map is ordered by view name. Keys come from the distinct names in data, so no two
        // ElfViews compare equal.
        SortedMap<ElfView, List<ElfAction>> viewData = new TreeMap<ElfView, List<ElfAction>>(
                new Comparator<ElfView>() {
                    @Override
                    public int compare(ElfView o1, ElfView o2) {
                        return o1.name.compareTo(o2.name);
                    }
                });
        Map<String, Map<String, ElfAction>> data = new HashMap<String, Map<String, ElfAction>>();

        // Calculate occurrences of actions
        for (ActionRecord ar : actions) {
            // Ignore records before the filterDate.
            if (ar.timestamp.before(filterDate)) {
                continue;
            }
            if (data.containsKey(ar.view)) {
                Map<String, ElfAction> actionData = data.get(ar.view);
                if (actionData.containsKey(ar.action)) {
                    actionData.get(ar.action).count++;
                } else {
                    ElfAction newAction = new ElfAction();
                    newAction.name = ar.action;
                    newAction.count = 1;
                    actionData.put(ar.action, newAction);
                }
            } else {
                Map<String, ElfAction> actionData = new HashMap<String, ElfAction>();
                ElfAction newAction = new ElfAction();
                newAction.name = ar.action;
                newAction.count = 1;
                actionData.put(ar.action, newAction);
                data.put(ar.view, actionData);
            }
        }

        // Add views with no actions to the map
        for (ViewChangeRecord vcr : viewChanges) {
            if (!data.containsKey(vcr.oldView)) {
                data.put(vcr.oldView, new HashMap<String, ElfAction>());
            }
        }

        // Turn Map data to Map<ElfView, List<ElfAction>> for return
        for (String viewName : data.keySet()) {
            ElfView elfView = new ElfView();
            elfView.name = viewName;
            // This duration also covers all time, whatever the selected frame.
            elfView.duration = getDurationForView(viewName);

            List<ElfAction> actionList = new ArrayList<ElfAction>();
            actionList.addAll(data.get(viewName).values());
            viewData.put(elfView, actionList);
        }

        return viewData;
    }

    /**
     * Cumulate duration for all viewChanges where the viewName is the oldView
     *
     * @param viewName
     * @return
     */
    private long getDurationForView(String viewName) {
        long duration = 0;

        for (ViewChangeRecord vcr : viewChanges) {
            if (vcr.oldView.equals(viewName)) {
                duration += vcr.duration;
            }
        }

        return duration;
    }
}
