// Stands in for the console host's class COM.ralvarex.comtsk.services.PollService: polls the server on a
// timer and hands each reply to the observers of a metasphere.
//
// Every period (system property console.pollSeconds, default 5; the first poll one period after the start)
// it sends, for each poll type, message "<product in lower case>/poll_<type>" (e.g.
// "networker/poll_server_activities") {server_name, and poll_type_key = the polled item's name when one is
// given} through the provider, and calls provider.notifyChanged(metasphere, server, reply) with the reply as
// a GtMessageResponse: its objects, or, when the message failed, no objects and the error object. The
// observers are called on the event thread (they change the displays), the timer's thread waiting for them; one
// that fails does not stop the polling.
package COM.ralvarex.comtsk.services;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.framework.LServiceProvider;

public class PollService {
    private static final long PERIOD = 1000L * Integer.getInteger("console.pollSeconds", 5);

    private final ServiceProvider provider;
    private final Vector<String> pollTypes;
    private final String name;
    private final String product;
    private final String metasphere;
    private final String server;
    private Timer timer;
    private boolean stopped;

    /** Polls each of pollTypes for product on server; the replies go to metasphere. */
    public PollService(ServiceProvider provider, Vector<String> pollTypes, String product, String metasphere,
                       String server) {
        this(provider, pollTypes, null, product, metasphere, server);
    }

    /** Polls pollType about the item name (a group, a library, ...). */
    public PollService(ServiceProvider provider, String pollType, String name, String product, String metasphere,
                       String server) {
        this(provider, new Vector<>(List.of(pollType)), name, product, metasphere, server);
    }

    private PollService(ServiceProvider provider, Vector<String> pollTypes, String name, String product,
                        String metasphere, String server) {
        this.provider = provider;
        this.pollTypes = new Vector<>(pollTypes);
        this.name = name;
        this.product = product;
        this.metasphere = metasphere;
        this.server = server;
    }

    /** Starts polling, unless stop() ended the service. */
    public synchronized void start() throws Exception {
        if (timer != null || stopped) {
            return;
        }
        Timer own = new Timer("poll " + metasphere, true);
        timer = own;
        own.schedule(new TimerTask() {
            public void run() {
                pollOnce(own);
            }
        }, PERIOD, PERIOD); // the first reply comes a period after the start
    }

    /** Ends polling for good. */
    public synchronized void stop() throws Exception {
        stopped = true;
        stopForNow();
    }

    /** Pauses polling; start() resumes it. */
    public synchronized void stopForNow() throws Exception {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** One poll of every type; own: the timer running it, whose replies are dropped once it is stopped. */
    private void pollOnce(Timer own) {
        for (String type : pollTypes) {
            String message = product.toLowerCase() + "/poll_" + type;
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(server)));
            if (name != null) {
                query.addAttr(new GtAttr("poll_type_key", new GtValue(name)));
            }
            GtMessageResponse response = new GtMessageResponse();
            try {
                GtObjectList reply = provider.sendMessage(message, query, message);
                response.responseData = reply == null ? new GtObjectList() : reply;
            } catch (Exception e) {
                response.responseData = new GtObjectList();
                response.errorObject = LServiceProvider.errorObject(e);
            }
            boolean[] stopped = new boolean[1];
            try {
                SwingUtilities.invokeAndWait(() -> stopped[0] = !notifyObservers(own, response));
            } catch (InterruptedException | InvocationTargetException e) {
                return;
            }
            if (stopped[0]) {
                return;
            }
        }
    }

    /** On the event thread: hands the reply to the observers; false when the timer was stopped meanwhile. */
    private boolean notifyObservers(Timer own, GtMessageResponse response) {
        synchronized (this) {
            if (timer != own) {
                return false;
            }
        }
        try {
            provider.notifyChanged(metasphere, server, response);
        } catch (RuntimeException e) {
            e.printStackTrace(); // an observer's failure ends neither this poll's others nor the polling
        }
        return true;
    }
}
