package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.config.ClientConfigWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener
{
	private int currentID;
	private int currentStorageUnitID;
	private GtValueList storageNodes;
	private TreeSet<String> dedicatedStorageNodes;

	public abstract class WizardResourceAction extends RemoteAgentWizardInteractionApi.WizardAction
	{
		String resourceName;
		String resourceType;
		String title;
		GtAttrList resourceAttrs;
		GtAttrList resourceMetaAttrs;
		int priority;
		boolean create;
		boolean doTwice;
		GtObject newResource;
		GtAttrList existingResource;

	/**
	 * Constructor for the WizardResourceAction object
	 *
	 * @param  type      the resource type
	 * @param  title     the title shown for the resource
	 * @param  priority  the priority of this action
	 * @param  create    true to add a new resource, false to modify one
	 * @param  doTwice   true to retry the request once if it fails
	 */
		public WizardResourceAction(String type, String title, int priority,
			boolean create, boolean doTwice)
		{
			this.resourceType = type;
			this.title = title;
			this.create = create;
			this.priority = priority;
			this.doTwice = doTwice;
		}

		public abstract void setupAction(GtAttrList ged);

		/**
		 * Returns the type and name of the resource.
		 *
		 * @return    The Name value
		 */
		public String getName()
		{
			return resourceType + resourceName;
		}

		/**
		 * Returns a short title of the action on the resource.
		 *
		 * @return    The ActionTitle value
		 */
		public String getActionTitle()
		{
			Object[] arguments =
			{title, resourceName};

			if (create)
			{
				return GstMessageFormat.format(
				I18N.JI18N(78470, "Adding new {0} \"{1}\""), arguments);
			}
			else
			{
				return GstMessageFormat.format(
				I18N.JI18N(78471, "Modifying existing {0} \"{1}\""),arguments);
			}
		}

		/**
		 * Returns the priority of this resource.
		 *
		 * @return    The Priority value
		 */
		public int getPriority()
		{
			return priority;
		}

	/**
	 * Add review text into this buffer.
	 *
	 * @param  b  the buffer to append to
	 */
		public abstract void addAttrsReviewContents(StringBuffer b);

	/**
	 * Returns review text that briefly summarizes this resource addition.
	 *
	 * @return    The ReviewContents value
	 */
		public String getReviewContents()
		{
			StringBuffer results = new StringBuffer(
			"\n<table align=left "
				+ "frame=void cellpadding=0 cellspacing=1>");
			addAttrsReviewContents(results);
			results.append("</table>");
			return results.toString();
		}

		/**
		 * Invoke the action for this resource object.
		 *
		 * @return                The result message
		 * @exception  Exception  if the request fails
		 */
		public String invokeAction()
			throws Exception
		{
			GtObject resource = new GtObject();
			// Copies are sent so that the attributes added by handleRapResource (server_name,
			// type) do not accumulate in resourceAttrs across repeated invocations.
			resource.addAttrList(resourceAttrs.makeCopy());
			if (resourceMetaAttrs != null)
			{
				resource.addMetaAttrList(resourceMetaAttrs.makeCopy());
			}
			// With doTwice the first failure is swallowed and the request sent once more; a second
			// failure, or the only attempt when doTwice is false, propagates to the caller.
			boolean tryAgain = true;
			if (doTwice)
			{
				try
				{
					newResource = handleRapResource(resource, resourceType);
					tryAgain = false;
				}
				catch (Exception e)
				{
				}
			}
			if (tryAgain)
			{
				newResource = handleRapResource(resource, resourceType);
			}

			Object[] arguments =
			{title, resourceName};
			if (create)
			{
				return GstMessageFormat.format(
				I18N.JI18N(78472, "Successfully added new {0} \"{1}\""),arguments);
			}
			else
			{
				return GstMessageFormat.format(
				I18N.JI18N(78473,"Successfully modified existing {0} \"{1}\""),arguments);
			}
		}

		/**
		 * Roll-back the resource object.
		 *
		 * @return                The result message
		 * @exception  Exception  if the request fails
		 */
		public String undo()
			throws Exception
		{
			NetWorkerResourceNode node =
				(NetWorkerResourceNode)DevicesNWNewDeviceWizardAction.this.
					getSelection();

			GtObject query = new GtObject();
			if (node.getServer() != null)
			{
				query.addAttr(new GtAttr("server_name",
						new GtValue(node.getServer())));
			}
			query.addAttr(new GtAttr("type", new GtValue(resourceType)));

			// A created resource is rolled back by its identifier from the server's reply, so
			// invokeAction must have returned a resource first; a modification is rolled back by
			// resending the saved prior values.
			if (create)
			{
				query.addAttr(newResource.getAttrList().findAttr(
						"resource identifier"));
			}
			else
			{
				query.addAttrList(existingResource);
			}

			node.getServiceProvider().sendMessage
					(node.getMessage(create ? 6 : 5), query);

				Object[] arguments = {title, resourceName};
				return GstMessageFormat.format(
				I18N.JI18N(78474,"Successfully rolled back {0} \"{1}\""),arguments
					) + "<BR>";
		 }

		public void setExistingResource(GtAttrList al)
		{
			existingResource = new GtAttrList();
			// Only the attributes this action will change are saved from the existing resource,
			// plus its identifier, so undo can restore exactly those.
			for (int i = 0; i < resourceAttrs.size(); i++)
			{
				GtAttr attr = al.findAttr(
				((GtAttr)resourceAttrs.elementAt(i)).getName());
				if (attr != null)
				{
					existingResource.addAttr(attr);
				}
			}
			existingResource.addAttr(al.findAttr("resource identifier"));
		}

		public GtObject handleRapResource(GtObject resource,
			String type)
			throws Exception
		{
			NetWorkerResourceNode node =
				(NetWorkerResourceNode)DevicesNWNewDeviceWizardAction.this.
					getSelection();

			// Create an object envelope with the resource.
			if (node.getServer() != null)
			{
				resource.addAttr(new GtAttr("server_name",
						new GtValue(node.getServer())));
			}
			resource.addAttr(new GtAttr("type", new GtValue(type)));
			String msgType = node.getMessage(create ? 4 : 5);
			GtObjectList res = node.getServiceProvider().sendMessage(msgType,
				resource, msgType);
			if ((res != null) && (res.size() > 0))
			{
				return res.objectAt(0);
			}

			return null;
		}

	}


	/**
	 * This Class describes the Device Model and provides related helper methods.
	 *
	 * basename is used to select a model from the page when multiple
	 * models are used on one page.  Default value is ddomain.
	 *
	 * defaultPoolName this is the current default pool name determined by the
	 * device configuration algorithm.
	 *
	 * defaultPoolType this is the current default pool type
	 * determined by the device configuration algorithm.
	 */
	public class DeviceDataModel extends GtValueList
	{
		public String defaultPoolName;
		public String defaultClonePoolName;
		public String defaultPoolType;
		public boolean defaultNewPool;
		public String defaultStorageNodeName;
		public String basename;


		public DeviceDataModel()
		{
			super();
			this.basename = "ddomain";
		}



		/**
		 * getDefaults for the device wizard.
		 *
		 */
		public void getDefaults()
		{
			String devName = getDDSystemName();
			if (devName == null)
			{
				return;
			}

			defaultPoolName = devName;

			// invalid chars:  \\ / : * ? " ( ) $ [ ] { } | ^ ` ' ; ! & < > ~ _ - . and whitespace
			defaultPoolName = defaultPoolName.replaceAll("[\\\\/*\\[\\]()$" +
				"!^'`\"?;~<>&|{}:_.-]|\\s", "");

		 defaultClonePoolName = defaultPoolName + "Clone";

			defaultNewPool = true;
			boolean isBackup = true;

			// An existing pool of this name switches the defaults to reuse it, keeping its clone
			// type if it is a "Backup Clone" pool.
			GtAttrList pal = getPool(defaultPoolName);
			if (pal != null)
			{
				defaultNewPool = false;
				if (pal.getSingleValueForAttr("pool type").getStringValue()
					.equals("Backup Clone"))
				{
					isBackup = false;
				}
			}

			defaultPoolType = isBackup ? "Backup" : "Backup Clone";
			defaultStorageNodeName = getDefaultStorageNodeName();
		}



		 /**
		 * Get default storage node name for the device wizard.
		 *
		 * @return   a String representing a valid storage node name; if there are no
		 * storage nodes or no satisfactory candidate could be identified then this
		 * returns null.
		 */
		public String getDefaultStorageNodeName ()
		{
			if (storageNodes.size() == 0)
			{
				// There are no storage nodes, so we can't have a default.
				return null;
			}

			GtValue stNode = ClientConfigWizard.findServerStorageNode(
												(RapResourceNode) getSelection(),
												storageNodes);
			if (stNode == null)
			{
				return null;
			}
			else
			{
				return stNode.getStringValue();
			}
		}


		/**
		 * Determine whether the given storage node is dedicated, either as an
		 * anticipated dedicated storage node or as a new dedicated storage
		 * node of a device on the model.
		 *
		 * @param storageNode the storage node name.
		 * @return true if the given storage node is dedicated.
		 */
		public boolean isDedicatedStorageNode (String storageNode)
		{
			// check to see if this storage node is on the list of anticipated
			// storage nodes that are going to be dedicated to devices
			if (dedicatedStorageNodes.contains(storageNode))
			{
				return true;
			}

			// next check existing devices on the model
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				GtValue snVal = row.getSingleValueForAttr("storage_node");
				// storage_node may be null for slave devices
				if((snVal != null) && snVal.getStringValue().equals(storageNode))
				{
					GtValue newNode = row.getSingleValueForAttr("new stnode");
					GtValue dedicatedNode = row
						.getSingleValueForAttr("dedicated snode");
					// A model row makes the node dedicated only when it is both a new storage node
					// and flagged dedicated.
					if ((newNode != null) && newNode.getBooleanValue() &&
						(dedicatedNode != null) &&
						dedicatedNode.getBooleanValue())
					{
						return true;
					}
				}
			}

			return false;
		}


		/**
		 * Add a device with the default settings to this model.
		 *
		 * @param  al  the device attributes
		 * @return     the device attribute list that has been added
		 */
		public GtAttrList addDevice(GtAttrList al)
		{
			al.addAttr(new GtAttr("pool_type",
					new GtValue(defaultPoolType)));
			al.addAttr(new GtAttr("pool_name",
					new GtValue(defaultPoolName)));
			al.addAttr(new GtAttr("pools label", new GtValue(true)));
			if (defaultStorageNodeName != null)
			{
				al.addAttr(new GtAttr("storage_node",
					new GtValue(defaultStorageNodeName)));
			}
			else
			{
				// Without a default storage node the first known node is used; this assumes
				// storageNodes is not empty.
				al.addAttr(new GtAttr("storage_node",(GtValue)storageNodes.valueAt(0)));
			}
			al.addAttr(new GtAttr("dedicated snode", new GtValue(false)));
			al.addAttr(new GtAttr("new pool", new GtValue(defaultNewPool)));
			al.addAttr(new GtAttr("new stnode", new GtValue(false)));
			// hidden_id is unique per row and is how rows are matched for update and removal; rows
			// added together share one storage unit id per call.
			al.addAttr(new GtAttr("hidden_id", new GtValue(currentID++)));
			al.addAttr(new GtAttr("hidden_storageunit_id",
					new GtValue(currentStorageUnitID++)));
			addValue(new GtValue(al));

			return al;
		}



		/**
		 * Make a duplicate entry on this device model.
		 *
		 * @param al the device at row index.
		 * @param deviceName  the name of the new device.
		 * @return the new device attribute list that had just been added.
		 */
		public GtAttrList duplicateDevice(GtAttrList al, String deviceName)
		{
			// The duplicate keeps the source's hidden_storageunit_id, so it joins the same storage
			// unit; the passed list itself is modified and added, not a copy.
			al.addAttr(new GtAttr("device_name", new GtValue(deviceName)));
			al.addAttr(new GtAttr("hidden_id", new GtValue(currentID++)));
			addValue(new GtValue(al));

			return al;
		}


		/**
		 * Remove the device indicated by the attribute list.
		 *
		 * @param  al  the device at row index.
		 * @return     the attribute list of the newly selected item.
		 */

		public GtAttrList removeDevice(GtAttrList al)
		{
			int num = (((GtValue)al.getSingleValueForAttr(
				"hidden_id")).getIntValue ());


			GtAttrList retAl = null;

			// Search through the model for the row attributes that matches
			// this attribute list and delete it.
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				if (row.getSingleValueForAttr("hidden_id").getIntValue() == num)
				{
					remove(i);
					// After remove(i) the following row shifts into index i, so it is selected;
					// when the last row was removed the new last row is chosen instead, and null
					// is returned once the model is empty.
					if (i < size())
					{
						retAl = valueAt(i).getAttrListValue();
					}
					else if (size() > 0)
					{
						retAl = valueAt(size() - 1).getAttrListValue();
					}

					break;
				}
			}
			return retAl;
		}


		/**
		 * Remove the multiple devices, given a selection that represents a single
		 * device or a collection of devices indicated by the attribute list.
		 *
		 * @param al a collection of devices selected
		 * @param isStorageUnit  true if the device selection is done by storage unit.
		 * @return  the attribute list of the newly selected item.
		 */
		 public GtAttrList removeDevice(GtAttrList al, boolean isStorageUnit)
		 {
			 // delete only the selected device
			 if(!isStorageUnit)
			 {
				 return removeDevice(al);
			 }

			 // delete also the device that is on the same storage unit as selected
			 // delete device on the storage unit mode
			 int id = ((GtValue)al.getSingleValueForAttr("hidden_storageunit_id"))
				 .getIntValue ();

			 int selRow = 0;
			 boolean isFirstToDelete = true;
			 GtAttrList retAl = null;

			 // Search through the model for the row attributes that matches
			 // this attribute list and delete it.
			 for (int i = 0; i < size(); i++)
			 {
				  GtAttrList row = valueAt(i).getAttrListValue();

				  if (row.getSingleValueForAttr("hidden_storageunit_id")
							.getIntValue() == id)
				  {
						if (isFirstToDelete)
						{
							selRow = i;
							isFirstToDelete = false;
						}
						// Decrementing the index after remove(i) keeps the loop from skipping the
						// row that slides into position i, so every row of the storage unit is
						// removed, not just alternate ones.
						remove(i--);
				  }
			 }

			 // selRow is the position of the first removed row; after the deletions the row that
			 // moved into that slot becomes the new selection, falling back to the first row when
			 // the list got shorter than selRow.
			 if (size() > selRow)
			 {
				 retAl = valueAt(selRow).getAttrListValue();
			 }
			 else if (size() > 0)
			 {
				 retAl = valueAt(0).getAttrListValue();
			 }

			 return retAl;
		 }



		/**
		 * Remove the first device whose attribute has the given value.
		 *
		 * @param  filterName   the attribute name
		 * @param  filterValue  the attribute value to match
		 */
		public void removeDevice(String filterName, String filterValue)
		{
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				// Assumes every row has the filter attribute; the first match only is removed.
				if (row.getSingleValueForAttr(
						filterName).getStringValue().equals(filterValue))
				{
					remove(i);
					break;
				}
			}
		}

		/**
		 * Set an attribute on each selected device.
		 *
		 * @param  selection  the selected devices
		 * @param  attrName   the attribute name
		 * @param  newValue   the new value
		 */
		public void updateDevice(GtValueList selection, String attrName,
			GtValue newValue)
		{
			for (int i = 0; i < selection.size(); i++)
			{
				int id = selection.valueAt(i).getAttrListValue()
					.getSingleValueForAttr("hidden_id").getIntValue();

				for (int j = 0; j < this.size(); j++)
				{
					GtAttrList al = this.valueAt(j).getAttrListValue();
					if (id == al.getSingleValueForAttr("hidden_id").getIntValue())
					{
						al.addAttr(new GtAttr(attrName, newValue));
						break;
					}
				}
			}
		}


		/**
		 * Replace the storage unit path of the first matching device.
		 *
		 * @param  oldPath   the old path
		 * @param  newPath   the new path
		 */
		public void updateDevicePath(String oldPath, String newPath)
		{
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				GtValue val = row.getSingleValueForAttr("storage unit");
				if (val.getStringValue().startsWith(oldPath))
				{
					// The default device name has the form
					// <system name>_<last path element>
					// If the device name does not match this format then don't update
					// the device name, otherwise update only the last path element.
					if (val.getStringValue().equals(oldPath))
					{
						GtValue name = row.getSingleValueForAttr("device_name");
						// Check to see if the device name was set to follow the
						// default convention.
						int index = oldPath.lastIndexOf(getPathSep());
						String devName = getDDSystemName() +
							 "_" + oldPath.substring(index + 1);
						// The name is renamed only if it still follows the default "<system
						// name>_<last path element>" form, e.g. "dd1_store" for "/x/store"
						// becoming "dd1_new" for "/x/new"; a name the user changed is left alone.
						if (name.getStringValue().equals(devName))
						{
							index = newPath.lastIndexOf(getPathSep());
							// Update name to reflect the new path name, we assume
							// the directory separator can only have a length of 1
							name.setStringValue(getDDSystemName() +
								"_" + newPath.substring(index + 1));
						}
					}
					else if (!val.getStringValue().substring(oldPath.length(),
						oldPath.length() + 1).equals(getPathSep()))
					{
						continue;
					}
					else
					{
						// A nested path keeps its remainder: oldPath "/a", value "/a/b", newPath
						// "/c" yields "/c/b". Only the first matching row is updated.
						String tail = val.getStringValue().substring(oldPath.length());
						newPath = newPath + tail;
					}
					val.setStringValue(newPath);
					break;
				}
			}
		}



		/**
		 *
		 * Update a selected device(s) from a property panel, given a selection object
		 * by taking the associated attribute from the panel. The property panel
		 * may represent multiple devices; Therefore one selection can set
		 * multiple devices in one action.
		 *
		 * @param selection a value list representing selected devices.
		 * @param propertyName the attribute name of the property panel to update.
		 * @param attrName the corresponding attribute name on the device which
		 * we will set from the property panel.
		 * @param isMultiDevicesUpdated when true multi-devices are to be updated
		 * for each storage unit selection; otherwise, update original device
		 * selection.
		 */
		public void updateMultiDevicesFromAttr(GtValueList selection,
			String propertyName, String attrName, boolean isMultiDevicesUpdated)
		{
			GtAttr attr = getPanel().getAttr(propertyName);
			if (attr == null)
			{
				return;
			}


			// by default, hidden_id captures the selection for update
			String idAttrName = "hidden_id";

			// when updates are done by multi-device in the selection case
			if (isMultiDevicesUpdated)
			{
				idAttrName = "hidden_storageunit_id";
			}

			for (int i = 0; i < selection.size(); i++)
			{
				int id = selection.valueAt(i).getAttrListValue()
					.getSingleValueForAttr(idAttrName).getIntValue();

				// The panel value list is read as the first attribute of the first row of the
				// panel attribute; its first value is applied to every matching device.
				GtValueList vl =
						((GtAttr)attr.getValueList().valueAt(0).getAttrListValue()
							.elementAt(0)).getValueList();

				for (int j = 0; j < this.size(); j++)
				{
					GtAttrList al = this.valueAt(j).getAttrListValue();
					if (id ==
							al.getSingleValueForAttr(idAttrName).getIntValue())
					{
						GtAttr column = al.getAttr(attrName);

						// vl holds the value currently set on the panel.
						if (vl != null)
						{
							GtValue val = vl.valueAt(0);
							if (column.getValueList() != null)
							{
								column.getValueList().clear();
							}
							column.addValue(val);
						}
						else
						{
							// A null panel list replaces the column with an empty attribute of the
							// same name and type.
							al.addAttr(new GtAttr(column.getName(),
																	 column.getType()));
						}
					}
				}
			}
		}

		/**
		 * This method manages the updating for device list treated as multiple
		 * devices for each single storage unit selection.
		 *
		 * @param selection a value list representing selected devices
		 * @param propertyName the attribute name of the property panel to update.
		 * @param attrName    device attribute name
		 * @param isMultiDevSupport   true if we are updating on a multi-device view.
		 */
		public void updateDeviceFromAttr(
								GtValueList selection,
								String propertyName,
								String attrName,
								boolean isMultiDevSupport)
		{
			if (!attrName.equals("device_name"))
			{
				updateMultiDevicesFromAttr(
					selection,
					propertyName,
					attrName,
					isMultiDevSupport);

				return;
			}

			if (!isMultiDevSupport)
			{
				updateMultiDevicesFromAttr (
					selection,
					propertyName,
					attrName,
					isMultiDevSupport);

				return;
			}

			// the rest code handles the device name update
			// case with isMultiDevSupport set to true

			// craft a map for the purpose of comparison between edited values
			// and those that were on the devices model.

			GtAttr attr = getPanel().getAttr(propertyName);
			if (attr == null)
			{
				return;
			}

			boolean clearDeviceName =  false;
			GtValueList devicesList = null;

			if (propertyName.equals("ddomain.device device name"))
			{
				devicesList =
					attr.getValueList().getFirstValue().getAttrListValue()
						.getValueListForAttr("device device name");
			}
			else
			{
				devicesList =
					attr.getValueList().getFirstValue().getAttrListValue()
						.getValueListForAttr("manual device name");
			}


			// an empty device name list on the property panel clears
			// the device name
			if (devicesList==null || devicesList.getFirstValue() == null)
			{
				clearDeviceName = true;
			}


			// determine what was the original view from devices model selection
			// based on the selection list
			Integer selSUId = (Integer) ((GtValue) selection.getFirstValue()
							.getAttrListValue().getAttr("hidden_storageunit_id")
							.getValueList().elementAt(0)).getIntValue();

			// map of device ids to device names of the selected storage unit
			TreeMap<Integer, String> model = new TreeMap<Integer, String>();

			// collect the devices of the model that belong to the selected
			// storage unit.
			for (int i=0; size()>i; i++)
			{
				Integer suId = (Integer) ((GtValue) elementAt(i)).getAttrListValue()
							.getAttr("hidden_storageunit_id")
							.getValueList().getFirstValue().getIntValue();

				String dev = (String) ((GtValue) elementAt(i)).getAttrListValue()
							.getAttr("device_name")
							.getValueList().getFirstValue().getStringValue();

				Integer id = (Integer) ((GtValue) elementAt(i)).getAttrListValue()
							.getAttr("hidden_id")
							.getValueList().getFirstValue().getIntValue();

				if (selSUId.equals(suId))
				{
					if (clearDeviceName)
					{
						GtAttr newDeviceNameAttr =
							new GtAttr("device_name",  new GtValue(""));
						((GtValue)(elementAt(i))).getAttrListValue()
							.addAttr(newDeviceNameAttr);

						// An empty panel list blanks only the first device found for the storage
						// unit and returns at once; other devices on the same unit keep their
						// names.
						return;
					}

					// create unique treemap of entries that belong to the same
					// selected storage unit.
					if (!model.containsKey(id))
					{
						model.put(id, dev);
					}
				}
			}


			// perform device update operation based on the dev map model
			if (devicesList != null)
			{
				// the same number of devices before and after the update
				// means that a device name was edited
				if (devicesList.size() == model.size())
				{
					String editingDeviceName = null;
					String deviceName = null;
					Integer deviceId = 0;
					boolean notMatch = false;
					int cnt = 0;

					for (Map.Entry entry :  model.entrySet())
					{
						deviceId = (Integer) entry.getKey();
						deviceName = (String) entry.getValue();
						// Both lists are walked in parallel, so this relies on the panel listing
						// the storage unit's devices in ascending hidden_id order, the order of
						// the TreeMap. Only the first differing name is taken as the edit.
						if (!(deviceName.equals(((GtValue)(devicesList.elementAt(cnt)))
								.getStringValue().trim())))
						{
							notMatch = true;
							editingDeviceName = ((GtValue)(devicesList.elementAt(cnt)))
								.getStringValue().trim();
							break;
						}
						cnt++;
					}

					if (notMatch)
					{
						for (int i=0; size()>i; i++)
						{
							Integer id = (Integer) ((GtValue) elementAt(i)).getAttrListValue()
								.getAttr("hidden_id")
								.getValueList().getFirstValue().getIntValue();

							if (id.equals(deviceId))
							{
								GtAttr newDeviceNameAttr =
									new GtAttr("device_name",  new GtValue(editingDeviceName));
								((GtValue)(elementAt(i))).getAttrListValue()
									.addAttr(newDeviceNameAttr);
							}
						}

					}

					return;
				}

				// check if we are adding a new device at the bottom of the panel
				// when the number of devices in the panel
				// is greater
				if (devicesList.size() > model.size())
				{
					String newDeviceName =
						((GtValue)(devicesList.elementAt(devicesList.size()-1)))
						.getStringValue().trim();

					// duplicate the selected device model
					duplicateDevice(selection.getFirstValue()
					.getAttrListValue(), newDeviceName);
				}
				else // device deletion case when the devices list is smaller
				{
					// Each name still on the panel removes one matching entry from the map, so
					// whatever remains in the map is the set of devices deleted on the panel; with
					// duplicate names each panel entry consumes only one map entry.
					for (int i=0; devicesList.size()>i; i++)
					{
						String dev = (String) ((GtValue)(devicesList.elementAt(i)))
								.getStringValue();

						for (Map.Entry entry :  model.entrySet())
						{
							Integer existingDevId = (Integer) entry.getKey();
							String existingDevName = (String) entry.getValue();

							if (existingDevName.equals(dev))
							{
								model.remove(existingDevId);
								break;
							}
						}
					}

					// detect for remaining deletable devices and remove them
					// from the device model
					if (model.size() > 0)
					{
						// The map is not modified here, only the model, so iterating over entrySet
						// while removing devices through removeDevice is allowed.
						for (Map.Entry entry :  model.entrySet())
						{
							Integer lastId = (Integer) entry.getKey();

							for (int k=0; size()>k; k++)
							{
								Integer id = (Integer) ((GtValue) elementAt(k)).getAttrListValue()
									.getAttr("hidden_id")
									.getValueList().getFirstValue().getIntValue();

								if (id.equals(lastId))
								{
									removeDevice(((GtValue)(elementAt(k))).getAttrListValue());
									break;
								}
							}
						}
					}
				}
			}
		}


		/**
		 * Return the rows whose attribute does or does not equal the given value.
		 *
		 * @param  equals         true to keep matching rows, false to keep the others
		 * @param  filterName     the attribute name
		 * @param  filterValue    the value to compare with
		 * @return                the filtered rows
		 */
		public GtValueList getFilteredModel(
			boolean equals, String filterName, GtValue filterValue)
		{
			GtValueList results = new GtValueList();
			for (int i = 0; this.size() > i; i++)
			{
				GtValue val = this.valueAt(i).getAttrListValue()
					.getSingleValueForAttr(filterName);
				// Rows lacking the attribute match only a null filterValue, whatever equals says;
				// with a non-null filter such rows are never returned.
				if (((val == null) && (filterValue == null)) ||
					((val != null) && (filterValue != null) &&
					 (equals == val.equals(filterValue))))
				{
					results.add(this.valueAt(i));
				}
			}

			return results;
		}


		public GtAttr getTableAttr(String tableName,
			boolean isStorageUnitView)
		{
			return getTableAttr(this, tableName, isStorageUnitView);
		}




		// a function to compress the model
		/**
		 * Build the table attribute for the given model.
		 *
		 * @param  model              the device rows
		 * @param  tableName          the table attribute name
		 * @param  isStorageUnitView  is true if indicates that we are
		 *  synchronizing based on a view by storage unit
		 * @return            the table attribute
		 */
		public GtAttr getTableAttr(
			GtValueList model, String tableName,
			boolean isStorageUnitView)
		{
			// The table is wrapped as basename -> list holding tableName -> rows; with an empty
			// model the outer attribute carries no value at all.
			GtAttr tableAttr = new GtAttr(basename, 9);
			if (model.size() > 0)
			{
				GtAttr attr = new GtAttr(tableName, 9);

				// Special behavior of we are in ddomain view by storage unit
				if (isStorageUnitView)
				{
					HashMap <Integer,GtValue> rows = new HashMap<Integer,GtValue>();

					for (int i = 0; model.size() > i; i++)
					{
						String type =
								model.valueAt(i).getAttrListValue().
								getSingleValueForAttr("object_type").getStringValue();


						// skip rows of object type "device" in the
						// device pools and aftd pools tables.
						if ((type == null) ||
								(!type.equals("device")) ||
								((!tableName.equals("device pools")) &&
								(!tableName.equals("aftd pools table"))))
						{
							int id = model.valueAt(i).getAttrListValue()
								.getSingleValueForAttr("hidden_storageunit_id").getIntValue();

							// A copy is stored so that appending device names to the folded row
							// never alters the model's own row.
							GtValue currentDeviceView =
								model.valueAt(i).makeCopy();

							if (rows.containsKey(id))
							{
								GtValue rowVal = rows.get(id);

								String deviceName =
									currentDeviceView.getAttrListValue().getSingleValueForAttr
									(
										"device_name").getStringValue();

								GtValueList devicesPerRow =
									rowVal.getAttrListValue().
									getValueListForAttr
									(
										"device_name");

								devicesPerRow.addValue (new GtValue (deviceName));
							}
							else
							{
								rows.put(id, currentDeviceView);
							}
						}
					}


					if (!rows.isEmpty())
					{
						// HashMap iteration order is unspecified, so the folded rows may not
						// follow the order of the model.
						for (Integer key : rows.keySet())
						{
							attr.addValue(rows.get(key));
						}
					}
				}
				else
				{
					attr.addValueList(model);
				}

				GtAttrList al = new GtAttrList();
				al.addAttr(attr);
				tableAttr.addValue(new GtValue(al));
			}
			return tableAttr;
		}


		/**
		 * Refresh the table from this model.
		 *
		 * @param  newSelection  the row to select
		 */
		public void refreshTable(GtAttrList newSelection, String basename,
			String tableName, boolean isStorageUnitView)
		{
			GtAttr attr = getTableAttr(tableName, isStorageUnitView);
			DevicesNWNewDeviceWizardAction.this.refreshTable(attr, newSelection, basename, tableName);
		}
	}
}
