package fi.galroren.analyticelf;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;

import fi.galroren.analyticelf.demo.ExampleUI;

/** Jobs 1, 2, 5 and 6 in the browser: clicks and a view change reach the widget's summary. */
public class SummaryBrowserTest extends BrowserTestBase {

    @BeforeClass
    public static void openExample() throws Exception {
        open(ExampleUI.class);
    }

    @Test
    public void summaryFollowsClicksAndViewChanges() {
        click(".v-textfield");
        waitForRecord("actions.json", "TextField: Name");
        driver.navigate().refresh();
        waiting().until(d -> d.findElement(By.className("analyticelf")).getText()
                .equals("Last elf view: Main and it's first action TextField: Name"));

        click(".v-button");
        waitForRecord("viewChanges.json", "Settings");
        // Settings, last by name, has no actions yet when it is left for itself. The reload
        // starts again in Main, so the button moves to Settings once more.
        click(".v-button");
        waitForRecord("viewChanges.json", "\"oldView\":\"Settings\"");
        driver.navigate().refresh();
        waiting().until(d -> d.findElement(By.className("analyticelf")).getText()
                .equals("Last elf view: Settings"));
        click(".v-button");
        click(".v-checkbox label");
        waitForRecord("actions.json", "CheckBox: Remember me");
        click(".analyticelf");
        // The click on the widget is itself recorded under Settings, as "AnalyticElf: null".
        String prefix = "Last elf view: Settings and it's first action ";
        String summary = waiting().until(d -> {
            String text = d.findElement(By.className("analyticelf")).getText();
            return text.startsWith(prefix) ? text : null;
        });
        assertTrue(summary, summary.equals(prefix + "CheckBox: Remember me")
                || summary.equals(prefix + "AnalyticElf: null"));
    }
}
