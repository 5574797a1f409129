// Stands in for the console host's class COM.ralvarex.gwt.api.RootNavigationNode: the invisible root of a
// console task's navigation tree, and the keeper of the task's actions.
//
// A launcher makes the root by reflection, gives it the provider (setServiceProvider) and the window's
// selection manager (setSelectionManager), and builds the tree from its children. On the first look-up of
// an action, the root makes a node of each class getAllNodeClasses() names (no-arg constructor), asks it for
// its node, details and sub-task action classes and its default details action class, and makes one action
// of each class (no-arg constructor) with the root's provider and selection manager. A look-up for a node
// class that the list leaves out does the same for that class. get...ActionForNode returns these instances:
// the one of that class in the set asked for, else in the other sets, else one of a subclass. Every node class
// also gets the host's column chooser (TableGtAttrDisplay.ChooseColumnsAction) among its node actions.
package COM.ralvarex.gwt.api;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.Debug;

public abstract class RootNavigationNode extends NavigationNode {
    private SelectionManager selectionManager;
    private Map<Class, NodeActions> registry;

    public RootNavigationNode() {
        attach(this, null);
    }

    /** The root holds the task's top nodes. */
    public boolean allowsChildren() {
        return true;
    }

    /** Every class of node that can appear under this root. */
    public abstract Class[] getAllNodeClasses();

    public synchronized void setSelectionManager(SelectionManager manager) {
        selectionManager = manager;
        if (registry != null) {
            for (NodeActions actions : registry.values()) {
                for (Map<Class, BasicAction> set : actions.sets) {
                    set.values().forEach(action -> action.setSelectionManager(manager));
                }
            }
        }
    }

    SelectionManager treeSelectionManager() {
        return selectionManager;
    }

    public BasicAction getNodeActionForNode(Class nodeClass, Class actionClass) {
        return find(nodeClass, actionClass, 0);
    }

    public BasicAction getDetailsActionForNode(Class nodeClass, Class actionClass) {
        return find(nodeClass, actionClass, 1);
    }

    /** The node actions of nodeClass, in the order of its getNodeActionClasses(). */
    public BasicAction[] getNodeActionsForNode(Class nodeClass) {
        return actionsOf(nodeClass).array(0);
    }

    /** The details actions of nodeClass, in the order of its getDetailsActionClasses(). */
    public BasicAction[] getDetailsActionsForNode(Class nodeClass) {
        return actionsOf(nodeClass).array(1);
    }

    /** The sub-task actions of nodeClass, in the order of its getSubtaskActionClasses(). */
    public BasicAction[] getSubtaskActionsForNode(Class nodeClass) {
        return actionsOf(nodeClass).array(2);
    }

    private BasicAction find(Class nodeClass, Class actionClass, int first) {
        NodeActions actions = actionsOf(nodeClass);
        List<Map<Class, BasicAction>> order = actions.order(first);
        for (Map<Class, BasicAction> set : order) {
            if (set.containsKey(actionClass)) {
                return set.get(actionClass);
            }
        }
        for (Map<Class, BasicAction> set : order) {
            for (BasicAction action : set.values()) {
                if (actionClass.isInstance(action)) {
                    return action;
                }
            }
        }
        return null;
    }

    private synchronized NodeActions actionsOf(Class nodeClass) {
        if (registry == null) {
            registry = new LinkedHashMap<>();
            for (Class listed : getAllNodeClasses()) {
                if (listed != null && !registry.containsKey(listed)) {
                    register(listed);
                }
            }
        }
        NodeActions actions = registry.get(nodeClass);
        return actions != null ? actions : register(nodeClass);
    }

    private NodeActions register(Class nodeClass) {
        NodeActions actions = new NodeActions();
        registry.put(nodeClass, actions);
        try {
            NavigationNode probe = (NavigationNode) newInstance(nodeClass);
            probe.attach(this, getServiceProvider());
            make(probe.getNodeActionClasses(), actions.sets.get(0));
            make(probe.getDetailsActionClasses(), actions.sets.get(1));
            make(probe.getSubtaskActionClasses(), actions.sets.get(2));
            Class defaultAction = probe.getDefaultDetailsActionClass();
            if (defaultAction != null && !actions.contains(defaultAction)) {
                make(new Class[] {defaultAction}, actions.sets.get(1));
            }
            if (!actions.contains(TableGtAttrDisplay.ChooseColumnsAction.class)) { // every node's column chooser
                make(new Class[] {TableGtAttrDisplay.ChooseColumnsAction.class}, actions.sets.get(0));
            }
        } catch (Exception | LinkageError e) {
            Debug.println(e);
        }
        return actions;
    }

    private void make(Class[] actionClasses, Map<Class, BasicAction> set) {
        if (actionClasses == null) {
            return;
        }
        for (Class actionClass : actionClasses) {
            if (actionClass == null || set.containsKey(actionClass)) {
                continue;
            }
            try {
                BasicAction action = (BasicAction) newInstance(actionClass);
                action.setServiceProvider(getServiceProvider());
                action.setSelectionManager(selectionManager);
                set.put(actionClass, action);
            } catch (Exception | LinkageError e) {
                Debug.println(e);
            }
        }
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** The action instances of one node class: its node, details and sub-task sets, by action class. */
    private static class NodeActions {
        final List<Map<Class, BasicAction>> sets = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(),
                                                           new LinkedHashMap<>());

        /** The sets, the one numbered first first. */
        List<Map<Class, BasicAction>> order(int first) {
            return List.of(sets.get(first), sets.get((first + 1) % 3), sets.get((first + 2) % 3));
        }

        boolean contains(Class actionClass) {
            return sets.stream().anyMatch(set -> set.containsKey(actionClass));
        }

        BasicAction[] array(int set) {
            return sets.get(set).values().toArray(new BasicAction[0]);
        }
    }
}
