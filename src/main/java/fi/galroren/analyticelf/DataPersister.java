package fi.galroren.analyticelf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to store and load data to and from file(s)
 *
 */
public class DataPersister {

    private String actionsFilename;
    private String viewChangesFilename;

    /**
     * Both names are relative paths, so the files are read and written in the process's working
     * directory.
     */
    public DataPersister() {
        actionsFilename = "actions.json";
        viewChangesFilename = "viewChanges.json";
    }

    /**
     * Load an json array of ActionRecord objects in json format to a List
     *
     * @param actionsList used for storing data
     */
    public void loadActionsFromFile(List<ActionRecord> actionsList) {
        // When the file is missing, empty or not a JSON array, this is null. The call to length()
        // then throws, the exception is caught below and the list is left as it was.
        JSONArray actions = readFromFile(actionsFilename);

        try {
            // Records are appended as they are read. If one has a missing key or wrong type, the
            // ones before it stay in the list and the rest of the file is skipped.
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                ActionRecord newAction = new ActionRecord();

                newAction.user = action.getString("user");
                newAction.view = action.getString("view");
                newAction.action = action.getString("action");
                // Timestamps are stored as epoch milliseconds and converted back to Date here.
                newAction.timestamp = new Date(action.getLong("timestamp"));
                newAction.userIp = action.getString("userIp");

                actionsList.add(newAction);
            }
        } catch (Exception exc) {
            System.out.println("Encountered exception with message: "
                    + exc.getMessage());
        }
    }

    /**
     * Load an json array of ViewChangeRecord objects in json format to a List
     *
     * @param viewChangesList used for storing data
     */
    public void loadViewChangesFromFile(List<ViewChangeRecord> viewChangesList) {
        JSONArray viewChanges = readFromFile(viewChangesFilename);

        try {
            for (int i = 0; i < viewChanges.length(); i++) {
                JSONObject viewchange = viewChanges.getJSONObject(i);
                ViewChangeRecord newVC = new ViewChangeRecord();

                newVC.user = viewchange.getString("user");
                newVC.oldView = viewchange.getString("oldView");
                newVC.newView = viewchange.getString("newView");
                newVC.duration = viewchange.getLong("duration");
                newVC.timestamp = new Date(viewchange.getLong("timestamp"));
                newVC.userIp = viewchange.getString("userIp");

                viewChangesList.add(newVC);
            }
        } catch (Exception exc) {
            System.out.println("Encountered exception with message: "
                    + exc.getMessage());
        }
    }

    /**
     * Read an json array from a file into JSONArray
     *
     * @param filename source file
     * @return JSONArray containing the file's data or null due to failure
     */
    private JSONArray readFromFile(String filename) {
        JSONArray content = null;
        Scanner scan = null;

        try {
            scan = new Scanner(new File(filename));
            // The \Z delimiter makes the whole file a single token. An empty file makes next()
            // throw, so null is returned.
            content = new JSONArray(scan.useDelimiter("\\Z").next());
        } catch (Exception exc) {
        }finally {
            try {
              // When the Scanner constructor failed, scan is null; the resulting exception is
              // ignored.
              scan.close();
            } catch (Exception exc) {
              
            }
        }

        return content;
    }

    /**
     * Write a List of ActionRecord objects in json format to a file
     *
     * @param actionList source List
     */
    public void saveActionsToFile(List<ActionRecord> actionList) {
        // Only JSONException is caught here, so any other exception from the loop reaches the
        // caller.
        try {
            JSONArray actions = new JSONArray();
            for (ActionRecord action : actionList) {
                JSONObject newAction = new JSONObject();

                newAction.put("user", action.user);
                newAction.put("view", action.view);
                newAction.put("action", action.action);
                newAction.put("timestamp", action.timestamp.getTime());
                newAction.put("userIp", action.userIp);

                actions.put(newAction);
            }
            // The full list is written every time, so the file always holds the complete history
            // and each save grows with it.
            writeToFile(actions, actionsFilename);
        } catch (JSONException exc) {
            System.out.println("Encountered exception with message: "
                    + exc.getMessage());
        }
    }

    /**
     * Write a List of ViewChangeRecord objects in json format to a file
     *
     * @param viewChangeList source List
     */
    public void saveViewChangesToFile(List<ViewChangeRecord> viewChangeList) {
        try {
            JSONArray viewChanges = new JSONArray();
            for (ViewChangeRecord viewChange : viewChangeList) {
                JSONObject newVC = new JSONObject();

                newVC.put("user", viewChange.user);
                newVC.put("oldView", viewChange.oldView);
                newVC.put("newView", viewChange.newView);
                newVC.put("duration", viewChange.duration);
                newVC.put("timestamp", viewChange.timestamp.getTime());
                newVC.put("userIp", viewChange.userIp);

                viewChanges.put(newVC);
            }
            writeToFile(viewChanges, viewChangesFilename);
        } catch (JSONException exc) {
            System.out.println("Encountered exception with message: "
                    + exc.getMessage());
        }
    }

    /**
     * Write a json array into a file
     *
     * @param json source JSONArray
     * @param filename target file
     */
    private void writeToFile(JSONArray json, String filename) {
        Writer writer = null;

        try {
            // The array is written to a temporary file that then replaces the file in one step,
            // so a failed write leaves the earlier file whole.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filename + ".tmp"), "utf-8"));
            json.write(writer);
            writer.close();
            Files.move(Paths.get(filename + ".tmp"), Paths.get(filename),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            System.out.println("Saving " + filename + " failed...");
        } finally {
            try {
                writer.close();
            } catch (Exception ex) {
            }
        }
    }
}
