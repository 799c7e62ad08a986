package fi.galroren.analyticelf.shared;

import java.util.List;
import java.util.Map;

/**
 * Data for user to examine, contains ElfViews.
 * 
 * Data is divided into sets according to ElfView.
 * 
 */
public class BagOfHolding {
    public enum TimeFrame {
        DAY, WEEK, MONTH, YEAR
    };

    public TimeFrame timeFrame;
    public int totalUserCount;
    public int currentUserCount;
    /**
     * ElfHole fills a TreeMap ordered by view name, and that order reaches the client. The field
     * is a plain Map because the client side cannot decode a SortedMap.
     */
    public Map<ElfView, List<ElfAction>> viewData;
}
