// Stands in for the console host's class COM.ralvarex.gwt.framework.GwtClientConnection: the console's
// connection to its management server. The stand-in keeps the two helpers the product uses: a timed
// progress message, and a callback that turns an asynchronous exchange into a waiting call.
package COM.ralvarex.gwt.framework;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;

public class GwtClientConnection {

    /** Shows message for seconds seconds and returns when they are over (without a screen: only waits). */
    public static void showProgressDialog(ServiceProvider provider, String message, int seconds) {
        if (GraphicsEnvironment.isHeadless()) {
            try {
                Thread.sleep(1000L * seconds);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        JDialog dialog = progressDialog(provider, message);
        Timer timer = new Timer(1000 * seconds, e -> dialog.dispose());
        timer.setRepeats(false);
        timer.start();
        dialog.setVisible(true);
    }

    /** A modal dialog showing message, without buttons: whoever shows it disposes of it. */
    private static JDialog progressDialog(ServiceProvider provider, String message) {
        Component parent = provider instanceof GwtDialog.ModalDialogHack
            ? ((GwtDialog.ModalDialogHack) provider).getParentWindow() : null;
        JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                                           null, new Object[0]);
        JDialog dialog = pane.createDialog(parent, message);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        return dialog;
    }

    /**
     * Collects the objects of every response into results; waitForCompletion() returns once finished() was
     * called, and throws the exchange's error if a response carried one. On the event thread it shows the
     * message while it waits.
     */
    public static class SynchronusAsyncCallback implements ServiceProvider.GtMessageCallback {
        private final GtObjectList results;
        private final ServiceProvider provider;
        private final String message;
        private final CountDownLatch done = new CountDownLatch(1);
        private GtObject error;
        private JDialog dialog;

        public SynchronusAsyncCallback(GtObjectList results, ServiceProvider provider, String message) {
            this.results = results;
            this.provider = provider;
            this.message = message;
        }

        public synchronized void response(GtMessageResponse response) {
            if (response.errorObject != null) {
                error = response.errorObject;
            } else if (response.responseData != null) {
                results.addAll(response.responseData);
            }
        }

        public synchronized void finished() {
            done.countDown();
            if (dialog != null) {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }

        public void waitForCompletion() throws Exception {
            if (SwingUtilities.isEventDispatchThread() && !GraphicsEnvironment.isHeadless()) {
                JDialog shown;
                synchronized (this) {
                    if (done.getCount() > 0) {
                        dialog = progressDialog(provider, message);
                    }
                    shown = dialog;
                }
                if (shown != null) {
                    shown.setVisible(true);
                }
            }
            done.await();
            GtObject failure;
            synchronized (this) {
                failure = error;
            }
            if (failure != null) {
                Util.errorObjectToException(failure);
            }
        }
    }
}
