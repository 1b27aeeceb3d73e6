/*
 * Runs end-to-end checks of the demo applications served at localhost:8080 in headless Chromium.
 * Before all tests, serveStandIn launches stubs/serve.sh and waits until its port accepts
 * connections, and after all tests stopStandIn ends it. Each test calls open, which makes a new
 * driver whose browser resolves connect.facebook.net to a local port, then checks the page with
 * waitFor and button, and the @After method quits that driver. One test passes a closed port to
 * open so that the SDK host cannot be reached.
 */
package org.vaadin.facebookauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The demo applications in Jetty (started by the build), as a user runs them in Chromium
 * against the stand-in for Facebook's SDK from stubs/, started here as the README says.
 */
public class DemosIT {

    private static final String URL = "http://localhost:8080";
    private static final int STAND_IN_PORT = 8443;

    private static Process standIn;
    private WebDriver driver;

    @BeforeClass
    public static void serveStandIn() throws Exception {
        // Passes the port as the script's argument and shares this JVM's stdout and stderr, so the
        // script's output shows in the build log.
        standIn = new ProcessBuilder("stubs/serve.sh", "" + STAND_IN_PORT).inheritIO().start();
        // Polls by opening a TCP connection, and the first one that succeeds means the server
        // listens; attempts 0 to 100 make 101 tries 100 ms apart, so roughly ten seconds pass
        // before the last failure is rethrown.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", STAND_IN_PORT)) {
                return;
            } catch (Exception e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    @After
    public void quit() {
        // Each test builds its own driver in open, so every test starts a fresh browser, and
        // quitting here ends it even when the test failed.
        driver.quit();
    }

    /** Chromium as the README starts it, with connect.facebook.net at the given port of this machine. */
    private void open(String path, int sdkPort) {
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--host-resolver-rules=MAP connect.facebook.net 127.0.0.1:" + sdkPort, "--ignore-certificate-errors");
        driver = new ChromeDriver(new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
        driver.get(URL + path);
    }

    private String waitFor(String... texts) {
        // Polls the body text until every text occurs in the given order without overlap;
        // returning null keeps WebDriverWait polling, and after 30 s it fails with the texts as
        // its message. Example: "Like", "Like", "Send" on "Like Like Send" finds Like at 0 and
        // resumes at 4, finds Like at 5 and resumes at 9, then finds Send at 10, so a single Like
        // would not pass.
        return new WebDriverWait(driver, Duration.ofSeconds(30)).withMessage(Arrays.toString(texts)).until(d -> {
            String body = d.findElement(By.tagName("body")).getText();
            int at = 0;
            for (String text : texts) {
                at = body.indexOf(text, at);
                if (at < 0) {
                    return null;
                }
                at += text.length();
            }
            return body;
        });
    }

    private WebElement button(String xpath, String text) {
        // Waiting for the text first gives the page time to render; the XPath then requires the
        // element's whitespace-normalised text to equal text exactly.
        waitFor(text);
        return driver.findElement(By.xpath(xpath + "[normalize-space(.)='" + text + "']"));
    }

    /** Logs in through the stand-in's dialog, returning the dialog's text. */
    private String logInAs(String id) {
        // No wait is set up for the dialog here, so callers must make sure it is already shown, as
        // the permissions test does with its explicit wait.
        WebElement dialog = driver.findElement(By.className("fb-stand-in-dialog"));
        // Read before logging in, so the returned text is what the dialog showed while it was
        // open.
        String text = dialog.getText();
        dialog.findElement(By.tagName("input")).sendKeys(id);
        dialog.findElement(By.xpath(".//button[.='Log In']")).click();
        return text;
    }

    @Test
    public void simpleDemoChecksTheStatusAndLogsInThroughItsButton() {
        open("/simple/", STAND_IN_PORT);
        waitFor("Login status: LOGGED_OUT");
        button("//div[@class='fb-login-button']/button", "Log In").click();
        logInAs("alice");
        button("//div[@class='fb-login-button']/button", "Log Out");

        // After a reload the page must still report the logged-in user, so the login outlives the
        // page that made it.
        driver.navigate().refresh();
        waitFor("Login status: CONNECTED", "User id: alice");
    }

    @Test
    public void facebookAuthDemoLogsInWithTypedPermissionsThenOut() {
        open("/demo/", STAND_IN_PORT);
        waitFor("LoginStatus: LOGGED_OUT");
        driver.findElement(By.className("v-textfield")).sendKeys("email,user_photos");
        button("//div[contains(@class,'v-button')]", "Log In (using the permissions above)").click();
        // Waits until at least one dialog element exists before logInAs looks for it.
        new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> !d.findElements(By.className("fb-stand-in-dialog")).isEmpty());
        assertTrue(logInAs("bob").contains("Requested permissions: email,user_photos"));

        waitFor("LoginStatus: CONNECTED", "You've logged in with your Facebook account.");
        WebElement link = driver.findElement(By.xpath("//a[@href='https://facebook.com/bob']"));
        assertEquals("https://graph.facebook.com/bob/picture", link.findElement(By.tagName("img")).getAttribute("src"));

        button("//div[contains(@class,'v-button')]", "Log Out").click();
        // Both lines must be present in this order, so the earlier CONNECTED line stays on the
        // page when the LOGGED_OUT line is added.
        waitFor("LoginStatus: CONNECTED", "LoginStatus: LOGGED_OUT");
    }

    @Test
    public void signedInUserIsNotAuthorizedForTheOtherApplication() {
        open("/simple/", STAND_IN_PORT);
        button("//div[@class='fb-login-button']/button", "Log In").click();
        logInAs("carol");
        button("//div[@class='fb-login-button']/button", "Log Out");

        // The same browser carries the login made in the simple demo over, and this page must then
        // report NOT_AUTHORIZED rather than LOGGED_OUT.
        driver.get(URL + "/demo/");
        waitFor("LoginStatus: NOT_AUTHORIZED");
    }

    @Test
    public void likeButtonExampleShowsBothButtons() {
        open("/like/", STAND_IN_PORT);
        waitFor("Like", "Like", "Send");
        // The first button was made without a URL and carries the page's own address in its title;
        // the second carries the URL it was given.
        assertEquals(1, driver.findElements(By.xpath("//button[@title='Like " + URL + "/like/']")).size());
        assertEquals(1, driver.findElements(By.xpath("//button[@title='Like https://vaadin.com/']")).size());
        assertEquals(1, driver.findElements(By.xpath("//button[.='Send']")).size());
    }

    @Test
    public void loginIsNotPossibleWhenTheSdkCannotBeLoaded() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port from the system, and closing the socket right away
        // leaves nothing listening there, so the mapped SDK host cannot be reached.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        open("/demo/", closedPort);
        waitFor("LoginStatus: LOGIN_NOT_POSSIBLE");
    }
}
