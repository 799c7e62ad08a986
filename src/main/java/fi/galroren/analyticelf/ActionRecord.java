package fi.galroren.analyticelf;

import java.util.Date;

/**
 * Class used to record a single action the user has done
 */
public class ActionRecord {

    /** Representation of the user, such as a distinct session string */
    public String user;
    /** Name of the current view in which the action was performed */
    public String view;
    /** Description of the action */
    public String action;
    /** Time of the action */
    public Date timestamp;
    /** IP-address which the users client is connected */
    public String userIp;
}
