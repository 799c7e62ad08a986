package fi.galroren.analyticelf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;

import fi.galroren.analyticelf.demo.ExampleUI;

/** Job 8 in the browser: the ring graph drawn from the year's actions per view. */
public class RingGraphBrowserTest extends BrowserTestBase {

    @BeforeClass
    public static void openExample() throws Exception {
        open(ExampleUI.class);
    }

    @Test
    public void ringHasASegmentPerViewAndPerAction() {
        click(".v-textfield");
        click(".v-label");
        waitForRecord("actions.json", "Label: Info");
        click(".v-button");
        waitForRecord("viewChanges.json", "Settings");
        click(".v-checkbox label");
        waitForRecord("actions.json", "CheckBox: Remember me");
        driver.navigate().refresh();

        // Main holds the text field and the label, Settings the check box.
        waiting().until(d -> d.findElements(By.cssSelector("path.inner")).size() == 2
                && d.findElements(By.cssSelector("path.outer")).size() == 3);
    }
}
