package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The trust rule: a plug-in jar signed by another key than the console's classes is refused unless its signer is
 * in the user's store (acm/get_certificate) or accepted in the certificate dialog (then stored). The console's classes
 * are those of a jar that the build signs with its "console" key; the agent serves the plug-in signed with "agent".
 */
class PluginTrustTest {

    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void anUnknownSignerIsRefusedUnlessAccepted() throws Exception {
        URLClassLoader consoleJar = new URLClassLoader(new URL[] {Path.of("../stubs/target/console-signed.jar").toUri().toURL()},
            ClassLoader.getPlatformClassLoader());
        Class<?> base = consoleJar.loadClass("COM.ralvarex.networker.remote.RemoteAgentApi");

        ExecutionException refused = assertThrows(ExecutionException.class, () -> load(base, GwtButtons.CANCEL));
        assertInstanceOf(SecurityException.class, refused.getCause());
        assertEquals(0, TestSupport.sent(console, "acm/store_certificate"));

        Class<?> plugin = load(base, GwtButtons.OK).loadClass("standin.plugin.ConfigPlugin");
        X509Certificate signer = (X509Certificate) plugin.getProtectionDomain().getCodeSource().getCertificates()[0];
        assertEquals("CN=Stand-in remote agent plug-in", signer.getSubjectX500Principal().getName());
        assertEquals(1, TestSupport.sent(console, "acm/store_certificate"));

        assertNotNull(load(base, null)); // now trusted: no dialog
        assertEquals(1, TestSupport.sent(console, "acm/store_certificate"));
    }

    private enum GwtButtons { OK, CANCEL }

    /** Loads the served plug-in jar against the base class, answering the certificate dialog with the button. */
    private URLClassLoader load(Class<?> base, GwtButtons answer) throws Exception {
        GtValueList jars = new GtValueList();
        try (InputStream in = Console.class.getResourceAsStream("plugin.jar")) {
            jars.add(new GtValue(in.readAllBytes()));
        }
        FutureTask<URLClassLoader> loading = new FutureTask<>(() ->
            RemoteAgentUtil.getURLClassLoaderForJarFiles(console.provider, base, jars, new GtValueList()));
        new Thread(loading).start();
        if (answer != null) {
            TestSupport.await(() -> TestSupport.dialog("Certificate") != null);
            AbstractButton button = TestSupport.button(TestSupport.dialog("Certificate"), answer == GwtButtons.OK ? "OK" : "Cancel");
            SwingUtilities.invokeAndWait(button::doClick);
        }
        return loading.get(10, TimeUnit.SECONDS);
    }
}
