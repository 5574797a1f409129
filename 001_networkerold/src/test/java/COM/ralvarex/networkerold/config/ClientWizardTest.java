package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** C5 and C6, the Client Backup Configuration wizard, from the client table of the Configuration tab. */
class ClientWizardTest {

    private Console console;
    private ConfigNWClientNode clients;
    private ClientConfigWizard wizard;

    @BeforeEach
    void recordDialogs() {
        System.setProperty(GwtDialog.AUTO_PROPERTY, "yes");
        GwtDialog.recordedMessages.clear();
    }

    @AfterEach
    void stop() {
        System.clearProperty("standin.server.version");
        if (console != null) {
            console.close();
        }
    }

    @Test
    void createsAVirtualClientAndANewGroupOn82() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        assertInstanceOf(ClientConfigWizard82.class, wizard);
        run(() -> panel().selectRadioInPanel("pick client type pane", "Legacy VMware client"));
        type("wizard_base.name", "vm7");
        next();
        vcbBackupThrough("proxy1:vcenter1 (VADP)");
        next(); // backup target
        next(); // backup level
        next(); // properties
        newGroup("vmgroup");
        next(); // storage nodes
        assertEquals("page_review", page());
        press(GwtWizardButtons.CREATE);

        GtAttrList client = resource("NSR client", "vm7");
        assertEquals(List.of("vmgroup"), values(client, "group"));
        assertEquals("esx1", first(client, "physical host"));
        assertNotNull(resource("NSR group", "vmgroup"));
    }

    @Test
    void createsAVirtualClientAndANewGroupOn760() throws Exception {
        open("7600", ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        assertInstanceOf(ClientConfigWizard760.class, wizard);
        type("wizard_base.name", "vm8");
        run(() -> ((JCheckBox) panel().getDisplay("wizard_base.virtual client").getWidget()).doClick());
        next();
        vcbBackupThrough("proxy1");
        next(); // backup level
        next(); // properties
        newGroup("vm8group");
        next(); // storage nodes
        press(GwtWizardButtons.CREATE);

        GtAttrList client = resource("NSR client", "vm8");
        assertEquals(List.of("vm8group"), values(client, "group"));
        assertEquals("proxy1", first(client, "Proxy backup host"));
        assertNotNull(resource("NSR group", "vm8group"));
    }

    // ---- driving the wizard as a user does

    private enum GwtWizardButtons { CREATE }

    /** Starts the console (at the version, null: newest), selects the client table and runs the wizard action. */
    private void open(String version, Class<? extends BasicAction> actionClass) throws Exception {
        if (version != null) {
            System.setProperty("standin.server.version", version);
        }
        console = new Console();
        clients = (ConfigNWClientNode) Arrays.stream(console.root("Configuration").expand()[0].expand())
            .filter(n -> n instanceof ConfigNWClientNode).findFirst().orElseThrow();
        run(() -> console.select("Configuration", clients));
        ConfigNWClientNode.ClientConfigWizardAction action = (ConfigNWClientNode.ClientConfigWizardAction) Arrays.stream(
                console.root("Configuration").getDetailsActionsForNode(ConfigNWClientNode.class))
            .filter(actionClass::isInstance).findFirst().orElseThrow();
        run(() -> action.actionPerformed(null));
        wizard = action.configWizard;
    }

    private void vcbBackupThrough(String proxy) throws Exception {
        assertEquals("page_cfg_vcb_client", page());
        type("wizard_base.physical host", "esx1");
        run(() -> panel().selectRadioInPanel("vcb backup type pane", "VCB Backup"));
        type("wizard_base.Proxy backup host", proxy);
        next();
    }

    private void newGroup(String name) throws Exception {
        assertEquals("page_groups", page());
        run(() -> panel().selectRadioInPanel("page_groups", "Create New Group"));
        type("wizard_base.group_name", name);
        next();
    }

    private GtObjectPanel panel() {
        return wizard.getWizard().getPanel();
    }

    private String page() {
        GwtWizard w = wizard.getWizard();
        return w.getPageName(w.getCurrentPage());
    }

    /** Types the text into the field, as the user does. */
    private void type(String attr, String text) throws Exception {
        run(() -> ((JTextComponent) panel().getDisplay(attr).getWidget()).setText(text));
    }

    private void next() throws Exception {
        press(GwtWizard.NEXT_BUTTON);
    }

    private void press(GwtWizardButtons button) throws Exception {
        press("Create");
    }

    /** Clicks the wizard's button of the text; fails when it is disabled. */
    private void press(String text) throws Exception {
        run(() -> {
            AbstractButton b = button(wizard.getWizard().getWindow(), text);
            assertNotNull(b, "no button " + text + " on " + page() + " " + GwtDialog.recordedMessages);
            assertTrue(b.isEnabled(), text + " is disabled on " + page() + " " + GwtDialog.recordedMessages);
            b.doClick();
        });
    }

    private static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            AbstractButton b = button(child, text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The resource of the type and name that the stand-in server holds, null when none. */
    private GtAttrList resource(String type, String name) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        GtAttrList filter = new GtAttrList(new GtAttr("type", new GtValue(type)));
        filter.addAttr(new GtAttr("name", new GtValue(name)));
        q.addAttr(new GtAttr("query_attributes", new GtValue(filter)));
        GtObjectList res = console.provider.sendMessage("networker/query_resources", q, "networker/query_resources");
        return res.isEmpty() ? null : res.objectAt(0).getAttrList();
    }

    private static List<String> values(GtAttrList r, String attr) {
        return r.getAttr(attr).getValueList().stream().map(GtValue::getStringValue).toList();
    }

    private static String first(GtAttrList r, String attr) {
        return r.getSingleValueForAttr(attr).getStringValue();
    }

    private static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
