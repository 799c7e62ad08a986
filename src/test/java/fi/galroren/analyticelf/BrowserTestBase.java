/*
 * Base for browser tests, holding one server and one driver per test class in static fields.
 * open() deletes both data files, starts Jetty on a free port with the given UI, starts
 * chromedriver with headless Chromium and loads the root URL. open() must run before click,
 * waiting or waitForRecord, since they use the driver it creates. close() quits the driver and
 * stops the server after the class. waiting() gives the 30 s wait used by the other helpers.
 */
package fi.galroren.analyticelf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.vaadin.ui.UI;

import fi.galroren.analyticelf.demo.ExampleUI;

/** Serves a UI on a free port with no data files, and opens it in Debian's headless Chromium. */
public abstract class BrowserTestBase {

    protected static Server server;
    protected static WebDriver driver;

    protected static void open(Class<? extends UI> ui) throws Exception {
        new File("actions.json").delete();
        new File("viewChanges.json").delete();
        // Port 0 lets Jetty pick a free port; the port actually bound is read from the first
        // connector when the page is loaded.
        server = ExampleUI.start(0, ui);
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu",
                "--disable-dev-shm-usage", "--disable-quic", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync");
        driver = new ChromeDriver(new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
        driver.get("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
    }

    @AfterClass
    public static void close() throws Exception {
        // The driver is quit only if it was created.
        if (driver != null) {
            driver.quit();
        }
        server.stop();
    }

    protected static WebDriverWait waiting() {
        return new WebDriverWait(driver, Duration.ofSeconds(30));
    }

    protected static void click(String css) {
        // WebDriverWait ignores NotFoundException by default, so a missing element is retried
        // until it appears or 30 s pass.
        waiting().until(d -> d.findElement(By.cssSelector(css))).click();
    }

    /** Waits until the server has written the text into the data file. */
    protected static void waitForRecord(String file, String text) {
        waiting().until(d -> {
            try {
                // The file may not exist yet while the server is still writing it; any failure to
                // read counts as not yet written, and the wait tries again.
                return new String(Files.readAllBytes(Paths.get(file)), "utf-8").contains(text);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
