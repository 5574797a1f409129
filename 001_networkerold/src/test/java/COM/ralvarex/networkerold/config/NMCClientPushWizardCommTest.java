/*
 * Checks the phase handling of the client push wizard's communication object against a console
 * server that each test starts fresh.
 */
package COM.ralvarex.networkerold.config;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import static org.junit.jupiter.api.Assertions.*;

/** The phase rules the software administration wizard rests on, through the console's server. */
class NMCClientPushWizardCommTest {

    private Console console;
    private NMCClientPushWizardComm comm;

    @BeforeEach
    void connect() throws Exception {
        console = new Console();
        comm = new NMCClientPushWizardComm(console.provider);
        // Every test requires the connection to open before any operation is tried; stop closes
        // the console afterwards.
        assertTrue(comm.initCPConnection());
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void aFailedPhaseCompletesTheOperationWithItsMessage() {
        assertTrue(comm.initRepositoryAdd());
        // Discovery returns true even for a path with no distribution; the failure shows up only
        // as a completed operation whose status is failed and whose message names the path.
        assertTrue(comm.discoverDistribution("/nowhere", NMCClientPushWizardComm.SERVER_PLATFORM_UNIX));
        assertTrue(comm.isOperationComplete());
        assertEquals("failed", comm.getCurrentStatusStr());
        assertTrue(comm.getCurrentStatusMsg().contains("/nowhere"));
        // A failed discovery leaves no media kit products, so the getter returns null.
        assertNull(comm.getMediaKitProducts());
    }

    @Test
    void aNewOperationFindsItsOwnSessionByPhase() {
        // Each init finds its session by phase "01" alone: the detached one must be gone.
        assertTrue(comm.initRepositoryAdd());
        assertTrue(comm.initInventoryClient());
        assertTrue(comm.isOperationInventory());
        // Only a lower bound is checked, so extra clients on the console's server do not fail the
        // test.
        assertTrue(comm.getClientList().size() >= 3);
    }
}
