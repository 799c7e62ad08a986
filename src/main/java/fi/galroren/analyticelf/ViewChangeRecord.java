package fi.galroren.analyticelf;

import java.util.Date;

/**
 * Class used to record a user changing views
 *
 */
public class ViewChangeRecord {

    /** Representation of the user, such as distinct session string */
    public String user;
    /** Name of the view where the user is coming from */
    public String oldView;
    /** Name of the view where the user is heading */
    public String newView;
    /** Duration of the action */
    public long duration;
    /** Time of the action */
    public Date timestamp;
    /** IP-address which the users client is connected */
    public String userIp;
}
