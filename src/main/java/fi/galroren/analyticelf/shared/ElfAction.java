package fi.galroren.analyticelf.shared;

/**
 * AnalyticElf's lowest level of information unit. ElfAction always has a name
 * and a count, it does not know about context.
 */
public class ElfAction {
    public String name;
    /**
     * Count for this action.
     */
    public int count;
}
