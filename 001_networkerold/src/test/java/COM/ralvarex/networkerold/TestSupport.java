package COM.ralvarex.networkerold;

import standin.Console;

import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/** What the tests share: waiting for the poller, counting what the server stand-in received. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Waits up to 10 s for the condition (polls come every second in the tests). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition not met in time");
    }

    /** How many requests of the message the console's server received. */
    public static long sent(Console console, String message) {
        return console.server.getRequests().stream().filter(r -> r.message().equals(message)).count();
    }
}
