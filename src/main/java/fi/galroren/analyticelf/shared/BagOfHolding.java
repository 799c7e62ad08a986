package fi.galroren.analyticelf.shared;

import java.util.List;
import java.util.SortedMap;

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
     * Keys are kept in sort order, so ElfView needs a natural order or the map needs a comparator.
     */
    public SortedMap<ElfView, List<ElfAction>> viewData;
}
