package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {

	private HashMap<String, List<String>> policyVBAMap = new HashMap<String, List<String>>();

	/**
	 * Opens the policy editor for the selected rows, either policy rows themselves or the policies
	 * attached to selected VMs.
	 */
	public static class PolicyPropertiesAction extends RapResourcePropertiesAction {
		List<GtAttrList> vl;

		public PolicyPropertiesAction(List<GtAttrList> vl) {
			this.vl = vl;
		}

		public PolicyPropertiesAction() {
			super(I18N.JI18N(106042, "Policy Properties"), null, null, null,
					new MenuLocation(10L, 20L));
		}

		public void performAction(ActionEvent event) throws BasicAction.UnsupportedSelectionException {
			GtValueList policies = new GtValueList();
			ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();

			for (int i = 0; i < vl.size(); i++) {
				GtAttrList al = vl.get(i);
				// node_object_type takes precedence, and object_type is only the fallback. Rows
				// with neither are skipped.
				GtValue objectTypeValue = al.getSingleValueForAttr("node_object_type");

				if (objectTypeValue == null) {
					objectTypeValue = al.getSingleValueForAttr("object_type");
				}

				if (objectTypeValue != null) {
					String objectType = objectTypeValue.getStringValue();
					if (objectType.equals("vm")) {
						GtValueList list = al.getValueListForAttr("policy");
						if (list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								GtValue value = (GtValue) list.get(j);
								// A policy shared by several selected VMs is offered only once.
								if (!policies.contains(value)) {
									policies.add(value);
								}
							}
						}
					} else if (objectType.equals("policy")) {
						// Policy rows open the editor at once, inside the loop, apart from any VM
						// policies gathered.
						launchPolicyEditor(vNode, al.getAttr("name"));
					}
				}
			}

			// Several policies open a chooser, exactly one goes straight to the editor, and none
			// does nothing.
			if (policies.size() > 1) {
				showPoliciesDialog(vNode, policies);
			} else if (policies.size() == 1) {
				launchPolicyEditor(vNode, new GtAttr("name", (GtValue) policies.get(0)));
			}
		}

		private void launchPolicyEditor(ConfigNWVirtualizationNode vNode, GtAttr policyAttr) {
			try {
				String policyName = GtAttr.firstStringValue(policyAttr);

				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				// Redirects the inherited editor launch to the policy node instead of the selected
				// virtualization node.
				this.node = dppPolicyNode;
				dppPolicyNode.getDetailsMetaInfo();

				GtObject dppPolicyNodeInstance = dppPolicyNode.getDetailsInstanceObject();
				if (dppPolicyNodeInstance != null && dppPolicyNodeInstance.getAttrList().size() > 0) {
					// The first attribute of the instance object holds the policy rows, each an
					// attribute list with a "name".
					GtValueList policyInstanceValueList = ((GtAttr) dppPolicyNodeInstance.getAttrList().get(0))
							.getValueList();
					GtAttrList policy = null;
					for (int i = 0; i < policyInstanceValueList.size(); i++) {
						GtAttrList eachPolicy = ((GtValue) policyInstanceValueList.get(i)).getAttrListValue();
						String eachPolicyName = eachPolicy.getSingleValueForAttr("name").getStringValue();
						if (eachPolicyName.equals(policyName)) {
							policy = eachPolicy;
							break;
						}
					}

					// An unmatched name shows a message and returns without opening the editor.
					if (policy == null) {
						GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N(112811, "Resource does not exist."));
						return;
					}
					dppPolicyNode.identifyResourceFromAttrList(policy);
				}
			} catch (Exception e) {
			}
			// Reached both after a match and after any exception above, which the empty catch
			// hides. Only the "does not exist" branch skips the editor.
			launchResourceEditor();
		}

		private void showPoliciesDialog(ConfigNWVirtualizationNode vNode, GtValueList policies) {
			GtObject dlgMeta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList clist = new GtAttrList();
			String policiesStr = I18N.JI18N(2625, "Policies");

			GtValueList vlInsets = new GtValueList();

			GtAttrList policiesCombo = new GtAttrList();

			policiesCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
			policiesCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
			policiesCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			GtAttr policiesDomainAttr = new GtAttr("domain");
			policiesDomainAttr.addValueList(policies);
			policiesCombo.addAttr(policiesDomainAttr);

			GtAttr policiesInsets = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(12));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			policiesInsets.addValueList(vlInsets);
			policiesCombo.addAttr(policiesInsets);

			// The combo is keyed by the localized label, and the chosen value is read back by that
			// same key after OK. Both sides must use policiesStr.
			clist.addAttr(new GtAttr(policiesStr, new GtValue(policiesCombo)));

			components.addAttr(new GtAttr("components", new GtValue(clist)));
			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
			dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));

			GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(),
					Rebrand.convert(I18N.JI18N(2625, "Policies")), null, true, null, GwtDialog.okcanButtons,
					GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null, dlgMeta, null, null, null, true,
					false, null, null);

			dialog.show();

			// Only OK opens an editor. Cancel or close leaves everything as is.
			if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
				GtObject result = dialog.getObject(null);
				try {
					launchPolicyEditor(vNode,
							new GtAttr("name", result.getAttrList().findSingleValueForAttr(policiesStr)));
				} catch (Exception e) {
					GwtDialog.messageDialog(null, e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Opens an editor for a new resource on the data protection policy node.
	 */
	public static class PolicyNewAction extends RapResourceNewAction {
		private GtAttrList al;

		public PolicyNewAction(GtAttrList al) {
			this.al = al;
		}

		public PolicyNewAction() {
			super(I18N.JI18N(106043, "New Policy"), null, null, null, new MenuLocation(10L, 10L));
		}

		public void performAction(ActionEvent event) {
			try {
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				this.node = dppPolicyNode;
				dppPolicyNode.getDetailsMetaInfo();
			} catch (Exception e) {
			}
			// Runs even when the setup above threw, since the empty catch hides any failure.
			launchResourceEditor(null);
		}
	}

	/**
	 * Opens the VBA editor for the selected VBA rows or for the VBAs attached to selected VMs.
	 */
	public static class VBAPropertiesAction extends RapResourcePropertiesAction {
		private List<GtAttrList> vl;

		public VBAPropertiesAction(List<GtAttrList> vl) {
			this.vl = vl;
		}

		public VBAPropertiesAction() {
			super(I18N.JI18N(106044, "VBA Properties"), null, null, null,
					new MenuLocation(10L, 20L));
		}

		public void performAction(ActionEvent event) throws BasicAction.UnsupportedSelectionException {
			try {
				GtValueList vbas = new GtValueList();
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();

				for (int i = 0; i < vl.size(); i++) {
					GtAttrList al = vl.get(i);
					GtValue objectTypeValue = al.getSingleValueForAttr("node_object_type");

					if (objectTypeValue == null) {
						objectTypeValue = al.getSingleValueForAttr("object_type");
					}

					if (objectTypeValue != null) {
						String objectType = objectTypeValue.getStringValue();
						if (objectType.equals("vm")) {
							GtValueList list = al.getValueListForAttr("vba");
							// Only VM rows carrying two or more VBA entries add to the list. A VM
							// with a single entry adds nothing.
							if (list.size() > 1) {
								for (int j = 0; j < list.size(); j++) {
									GtValue value = (GtValue) list.get(j);
									String s = value.getStringValue();
									// Keeps the text before the first '(', so "vbaA(x)" becomes
									// "vbaA". A value with no '(' throws here, and the outer catch
									// then ends the action with nothing shown.
									s = s.substring(0, s.indexOf('('));
									value = new GtValue(s);
									if (!vbas.contains(value)) {
										vbas.add(value);
									}
								}
							}
						} else if (objectType.equals("vba")) {
							vNode.getVBANode();
							GtAttrList selected = vNode.getSelectedNode();
							if (selected != null) {
								// The selected node's name is added without the duplicate check
								// used for VM rows.
								vbas.add(selected.getSingleValueForAttr("name"));
							}
						}
					}
				}

				if (vbas.size() > 1) {
					showVBADialog(vNode, vbas);
				} else {
					// With no VBA collected this get(0) throws. The empty catch swallows it, so
					// the action silently does nothing.
					GtValue value = (GtValue) vbas.get(0);
					launchVBAEditor(vNode, new GtAttr("name", value));
				}
			} catch (Exception e) {
			}
		}

		private void launchVBAEditor(ConfigNWVirtualizationNode vNode, GtAttr vbaAttr) {
			try {
				String vbaName = GtAttr.firstStringValue(vbaAttr);

				VirtualizationNWVBANode vbaNode = vNode.getVBANode();
				// Same redirection, here to the VBA node.
				this.node = vbaNode;
				vbaNode.getDetailsMetaInfo();

				GtObject vbaNodeInstance = vbaNode.getDetailsInstanceObject();

				if (vbaNodeInstance != null && vbaNodeInstance.getAttrList().size() > 0) {
					GtValueList vbaInstanceValueList = ((GtAttr) vbaNodeInstance.getAttrList().get(0)).getValueList();
					GtAttrList vba = null;
					for (int i = 0; i < vbaInstanceValueList.size(); i++) {
						GtAttrList eachVBA = ((GtValue) vbaInstanceValueList.get(i)).getAttrListValue();
						String eachVBAName = eachVBA.getSingleValueForAttr("name").getStringValue();
						if (eachVBAName.equals(vbaName)) {
							vba = eachVBA;
							break;
						}
					}
					vbaNode.identifyResourceFromAttrList(vba);
				}
			} catch (Exception e) {
			}
			launchResourceEditor();
		}

		private void showVBADialog(ConfigNWVirtualizationNode vNode, GtValueList vbas) {
			GtObject dlgMeta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList clist = new GtAttrList();
			String vbasStr = I18N.JI18N(106045, "VBAs");

			GtValueList vlInsets = new GtValueList();

			GtAttrList vbasCombo = new GtAttrList();

			vbasCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
			vbasCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
			vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			GtAttr policiesDomainAttr = new GtAttr("domain");
			policiesDomainAttr.addValueList(vbas);
			vbasCombo.addAttr(policiesDomainAttr);

			GtAttr policiesInsets = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(12));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			policiesInsets.addValueList(vlInsets);
			vbasCombo.addAttr(policiesInsets);

			// The same key rule applies here. vbasStr is both the component name and the lookup
			// key for the result.
			clist.addAttr(new GtAttr(vbasStr, new GtValue(vbasCombo)));

			components.addAttr(new GtAttr("components", new GtValue(clist)));
			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
			dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));

			GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(),
					Rebrand.convert(I18N.JI18N(106045, "VBAs")), null, true, null, GwtDialog.okcanButtons,
					GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null, dlgMeta, null, null, null, true,
					false, null, null);

			dialog.show();

			if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
				GtObject result = dialog.getObject(null);
				try {
					launchVBAEditor(vNode, new GtAttr("name", result.getAttrList().findSingleValueForAttr(vbasStr)));
				} catch (Exception e) {
					GwtDialog.messageDialog(null, e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Builds vCenter host -> (VMware backup type -> policy names). The vCenter comes from each VBA
	 * the policy lists.
	 */
	private Map<String, Map<String, GtValueList>> getPolicyMap() {
		Map<String, Map<String, GtValueList>> map = new HashMap<String, Map<String, GtValueList>>();
		ConfigNWDataProtectionPolicyNode dppPolicyNode = getDPPPolicyNode();
		GtObject policiesObject = dppPolicyNode.getDetailsInstanceObject();
		GtObject vbasObject = getVBAList(getVBANode());

		GtValueList policiesValueList = policiesObject.getAttrList().getValueListForAttr("table_display");

		GtValueList vbasValueList = vbasObject.getAttrList().getValueListForAttr("table_display");

		Map<GtValue, GtValue> vbaVCenterMap = new HashMap<GtValue, GtValue>();
		for (int i = 0; i < vbasValueList.size(); i++) {
			GtAttrList eachVBA = ((GtValue) vbasValueList.get(i)).getAttrListValue();
			GtValue name = eachVBA.getSingleValueForAttr("name");
			GtValue vCenter = eachVBA.getSingleValueForAttr("vCenter Host");
			// Rows are keyed by name value, and a repeated name keeps the last vCenter.
			vbaVCenterMap.put(name, vCenter);
		}
		for (int i = 0; i < policiesValueList.size(); i++) {
			GtAttrList eachPolicy = ((GtValue) policiesValueList.get(i)).getAttrListValue();
			GtValueList actions = eachPolicy.getValueListForAttr("policy action list");
			GtValue typeOfVMwareBackup = null;
			if (actions != null && actions.size() > 0) {
				// Only the policy's first action is queried, and its type stands for the whole
				// policy.
				GtValue actionName = (GtValue) actions.get(0);
				try {
					GtAttrList queryAttributes = new GtAttrList();
					queryAttributes.addAttr(new GtAttr("name", actionName));
					GtObjectList actionObjectList = performRapQuery("NSR action", queryAttributes,
							getMessage(1), new GtAttrList());
					if (actionObjectList != null && actionObjectList.size() > 0) {
						typeOfVMwareBackup = ((GtObject) actionObjectList.get(0)).getAttrList()
								.getSingleValueForAttr("Type of VMware backup");
					}

				} catch (Exception err) {
					// A failed query is only logged, and the policy is then treated as having no
					// backup type.
					Debug.println(5, err.getMessage());
				}
			}
			GtValueList eachPolicyVBAs = eachPolicy.getValueListForAttr("VBA list");
			if (eachPolicyVBAs != null) {
				for (int j = 0; j < eachPolicyVBAs.size(); j++) {
					GtValue eachVBA = (GtValue) eachPolicyVBAs.get(j);
					GtValue vCenterValue = vbaVCenterMap.get(eachVBA);
					// A policy VBA missing from the VBA table has no vCenter and throws here. The
					// exception propagates to the caller.
					String vCenter = vCenterValue.getStringValue();
					Map<String, GtValueList> innerMap = map.get(vCenter);
					if (innerMap == null) {
						innerMap = new HashMap<String, GtValueList>();
						GtValueList policies = new GtValueList();
						policies.add(eachPolicy.getSingleValueForAttr("name"));
						if (typeOfVMwareBackup != null) {
							innerMap.put(typeOfVMwareBackup.getStringValue(), policies);
						}
						// Without a backup type the vCenter still gets an entry, but its inner map
						// stays empty and the policy is not recorded.
						map.put(vCenter, innerMap);
					} else {
						GtValueList policies = null;
						if (typeOfVMwareBackup != null) {
							policies = innerMap.get(typeOfVMwareBackup.getStringValue());
						}

						if (policies == null) {
							policies = new GtValueList();
							policies.add(eachPolicy.getSingleValueForAttr("name"));
							if (typeOfVMwareBackup != null) {
								innerMap.put(typeOfVMwareBackup.getStringValue(), policies);
							}
						} else {
							policies.add(eachPolicy.getSingleValueForAttr("name"));
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Gathers the selected VMs and disks per vCenter and subtype, together with matching policies
	 * and their VBAs, for the Add Policy-VBA dialog.
	 */
	public static class AddPolicyAction extends BasicAction implements GtActionListener {
		private List<GtAttrList> vl;
		private Map<String, GtValueList> policyVBAsMap;
		private GwtDialog dialog, vCenterDialog;

		public AddPolicyAction(List<GtAttrList> vl) {
			super(I18N.JI18N(106172, "Add Policy-VBA"), null, null, null, new MenuLocation(10L, 10L));
			this.vl = vl;
		}

		public AddPolicyAction() {
			super(I18N.JI18N(106172, "Add Policy-VBA"), null, null, null, new MenuLocation(10L, 10L));
		}

		@Override
		public void performAction(ActionEvent event) {
			// vCenter -> subtype -> {"name", "client_list", "policies"}, filled from the selected
			// rows below.
			Map<String, Map<String, Map<String, GtValueList>>> vCenterMap = new HashMap<String, Map<String, Map<String, GtValueList>>>();
			// Policy name -> VBAs that are both in the policy's VBA list and in the configured VBA
			// table, without repeats.
			Map<String, GtValueList> policyVBAMap = new HashMap<String, GtValueList>();
			try {
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				Map<String, Map<String, GtValueList>> map = vNode.getPolicyMap();
				dppPolicyNode.getDetailsMetaInfo();
				GtObject vbaObjects = vNode.getVBAList(vNode.getVBANode());
				GtObjectList policiesRes = vNode.getVBAsForPolicy();
				for (int k = 0; k < policiesRes.size(); k++) {
					GtAttrList policyAttrList = ((GtObject) policiesRes.get(k)).getAttrList();
					String eachPolicy = policyAttrList.getSingleValueForAttr("name").getStringValue();
					GtValueList policyVbaList = policyAttrList.getValueListForAttr("VBA list");
					if (policyVbaList != null && vbaObjects != null && vbaObjects.getAttrList() != null
							&& vbaObjects.getAttrList().size() > 0) {
						// The first attribute of the VBA object carries the VBA rows.
						GtValueList vbaObjectsValueList = ((GtAttr) vbaObjects.getAttrList().get(0)).getValueList();
						if (vbaObjectsValueList != null) {
							for (int j = 0; j < vbaObjectsValueList.size(); j++) {
								GtAttrList eachVBA = ((GtValue) vbaObjectsValueList.get(j)).getAttrListValue();
								GtValue vbaValue = eachVBA.getSingleValueForAttr("name");
								if (policyVbaList.contains(vbaValue)) {
									GtValueList vbaList = policyVBAMap.get(eachPolicy);
									if (vbaList == null) {
										vbaList = new GtValueList();
										policyVBAMap.put(eachPolicy, vbaList);
									}
									if (!vbaList.contains(vbaValue)) {
										vbaList.add(vbaValue);
									}
								}
							}
						}
					}
				}
				for (int i = 0; i < vl.size(); i++) {
					GtAttrList al = vl.get(i);
					GtValue vCenterValue = al.getSingleValueForAttr("virtualcenter");
					// One row without a vCenter aborts the whole action before any dialog is
					// shown.
					if (vCenterValue == null) {
						GwtDialog.messageDialog(vNode.getServiceProvider(),
								I18N.JI18N(106671, "There is no vCenter specified."));
						return;
					}
					Map<String, Map<String, GtValueList>> eachvCenterMap = vCenterMap
							.get(vCenterValue.getStringValue());
					String vCenterString = vCenterValue.getStringValue();
					Map<String, GtValueList> subTypePolicies = map.get(vCenterString);
					if (eachvCenterMap == null) {
						eachvCenterMap = new HashMap<String, Map<String, GtValueList>>();
						// An entry is added for every row's vCenter even when no subtype matches.
						// So the check at 501 passes whenever vl has at least one row and no row
						// aborted.
						vCenterMap.put(vCenterString, eachvCenterMap);
					}
					GtValue typeValue = al.getSingleValueForAttr("node_object_type");
					if (typeValue == null)
						typeValue = al.getSingleValueForAttr("object_type");
					// A row with neither type attribute throws here, and that is reported through
					// the exception dialog.
					String type = typeValue.getStringValue();

					// These subtype strings are looked up in the inner maps of getPolicyMap, whose
					// keys are the actions' "Type of VMware backup" values. The two must match for
					// any policy to be found.
					String subType = "VirtualMachine";
					if (type.equals("virtual-disk")) {
						subType = "VMDK";
					}
					Map<String, GtValueList> subTypeMap = eachvCenterMap.get(subType);
					GtValueList policiesValueList = null;
					if (subTypePolicies != null) {
						policiesValueList = subTypePolicies.get(subType);
					}
					GtValueList nameValueList = null;
					GtValueList clientList = null;
					// A subtype entry is only created when that vCenter already has policies of
					// this subtype. Rows with no matching policy are dropped.
					if (subTypeMap == null && policiesValueList != null) {
						subTypeMap = new HashMap<String, GtValueList>();
						nameValueList = new GtValueList();
						subTypeMap.put("name", nameValueList);
						clientList = new GtValueList();
						clientList.add(new GtValue(al));
						subTypeMap.put("client_list", clientList);
						// The policy list is stored by reference from the getPolicyMap result, not
						// rebuilt.
						subTypeMap.put("policies", policiesValueList);
						eachvCenterMap.put(subType, subTypeMap);
					} else if (subTypeMap != null) {
						nameValueList = subTypeMap.get("name");
						clientList = subTypeMap.get("client_list");
						clientList.add(new GtValue(al));
					}
					GtValue name = al.getSingleValueForAttr("name");
					// Names are de-duplicated, but client_list above gets every row, repeats
					// included.
					if (nameValueList != null && !nameValueList.contains(name)) {
						nameValueList.add(name);
					}
				}
				if (vCenterMap.size() > 0) {
					showAddPolicyDialog(vNode, vl, policyVBAMap, vCenterMap);
				}
			} catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
			}
		}

	}

}
