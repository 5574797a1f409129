/*
 * Checks what opening a console leaves in the service provider: the server's version and info, the
 * release flags, the selected task and a started activity poll. One test lowers the server's
 * release through a system property that is read when the Console is built, and one gives startUp
 * a provider whose every message fails.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtException;
import COM.ralvarex.gwt.framework.LServiceProvider;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import static org.junit.jupiter.api.Assertions.*;

/** Opening a server starts the product: version, server info, release flags, the poll, the Monitoring task. */
class StartUpTest {

    @Test
    void startUpReadsTheServerAndSelectsMonitoring() throws Exception {
        Console console = new Console();
        try {
            LServiceProvider sp = console.provider;
            assertEquals(BackupServer.NEWEST_VERSION, sp.getProperty("version"));
            assertTrue(((String) sp.getProperty("server_info")).startsWith(" (9.0"));
            assertEquals(Boolean.TRUE, sp.getProperty(NWAdminProductContext.IS_NW761));
            assertEquals(Boolean.TRUE, sp.getProperty(NWAdminProductContext.IS_KEYSTONE));
            assertEquals("Monitoring", console.selectedTask());
            // The poll runs on its own schedule, so the test waits, up to 10 s, until the server
            // has received at least one poll request.
            TestSupport.await(() -> TestSupport.sent(console, "networker/poll_server_activities") > 0);
        } finally {
            console.close();
        }
    }

    @Test
    void releaseChecksStopAtTheServersRelease() throws Exception {
        System.setProperty("standin.server.version", "7.5.0");
        Console console;
        try {
            console = new Console();
        } finally {
            // Cleared in finally, so consoles built later in the run get the newest version even
            // when building this one throws.
            System.clearProperty("standin.server.version");
        }
        try {
            assertEquals(Boolean.FALSE, console.provider.getProperty(NWAdminProductContext.IS_NW761));
            assertEquals(Boolean.TRUE, console.provider.getProperty(NWAdminProductContext.IS_NW75));
            assertEquals(Boolean.TRUE, console.provider.getProperty(NWAdminProductContext.IS_KEYSTONE));
            assertEquals(0, TestSupport.sent(console, "networker/is_keystone_server"));
        } finally {
            console.close();
        }
    }

    @Test
    void failedStartUpStopsAndSelectsNoTask() {
        LServiceProvider sp = new LServiceProvider((message, query) -> {
            // Every request throws a fatal RAP error, so startUp fails on its first message and no
            // task gets selected.
            throw new GtException(GtException.GT_FATAL, GtException.GT_RC_ERRTYPE_RAP, 1, 0, "no server");
        });
        NWAdminProductContext product = new NWAdminProductContext();
        product.setServiceProvider(sp);
        assertThrows(GtException.class, product::startUp);
        assertNull(sp.getSelectedTask());
    }
}
