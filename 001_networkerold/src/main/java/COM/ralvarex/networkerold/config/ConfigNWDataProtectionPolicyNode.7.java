package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import java.util.Iterator;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode {
	
	private static String CALENDAR = "calendar";
	private static String NEW_SCHEDULE = "new_shedule";
	private static String OVERRIDE = "override";
	private static String SCHEDULE_DISPLAY = I18N.JI18N(3184, "Schedule");
	private static String SCHEDULE_ATTR_NAME = "Schedule";
	protected static String VMWARE_BACKUP_ACTION = "VMware backup";
	private static String calendarActionsString;

	private static String[] calendarActions = new String[31];

	static class TaskResourceNode extends NetWorkerResourceNode {
		
		private GtAttr selectedRow;
		private String policyActionType = null;
		private String commentText = I18N.JI18N(99649, "Click on the day to schedule");
		private GtAttrList currSchedule;
		private GtAttrList origSchedule;
		private String period = null;

		// Icon name for a schedule level of the given action type; no icon for "skip"
		private String getLevelImageName(String policyAction, String level) {
			String imageName = "";
			if ("full".equalsIgnoreCase(level)) {
				imageName = policyAction.equals(VMWARE_BACKUP_ACTION)
						|| policyAction.equals("VBA checkpoint backup") ? "backup-full"
						: policyAction.equals("VBA checkpoint discover") ? "i_table_discover_16" : "i_table_clone_16";
			} else if (! "skip".equalsIgnoreCase(level)) {
				imageName = policyAction.equals(VMWARE_BACKUP_ACTION)
						|| policyAction.equals("VBA checkpoint backup") ? "backup-incr"
						: policyAction.equals("VBA checkpoint discover") ? "i_table_discover_16" : "i_table_clone_16";
			}
			return imageName;
		}

		@Override
		public GtObject getResourceEditorMetaAndInstance(String operation,
				GtObjectList reInstance) throws Exception {
			GtValue taskAction = null;
			this.meta = super.getResourceEditorMetaAndInstance(operation, reInstance);

			addScheduleTab(this.meta);
			// With no selected row, taskAction stays null and the action type falls back to the
			// VMware backup action below.
			if (this.selectedRow != null) {
				taskAction = (GtValue) ((GtValue) this.selectedRow.getValueList().get(0)).getAttrListValue()
						.getValueListForAttr("action type").elementAt(0);
				// An action already used by a policy keeps only its own action type
				if (operation.equals("edit_resource")
						&& this.selectedRow.getValueList().getFirstValue().getAttrListValue()
								.findAttr("data_protection_policies").getValueList().size() > 0) {
					// The domain of "action type" is reduced in place to the single current value,
					// so an action bound to a policy cannot change its type.
					GtAttr metaAttr = this.meta.getAttrList().findAttr("action type");
					GtValue metaValue = (GtValue) metaAttr.getValueList().get(0);
					GtValueList metaValueList = metaValue.getAttrListValue().getValueListForAttr("domain");
					for (Iterator<GtValue> iter = metaValueList.iterator(); iter.hasNext();) {
						GtValue eachActionType = (GtValue) iter.next();
						if (!eachActionType.equals(taskAction)) {
							iter.remove();
						}
					}
					// Entries were removed through the iterator, so the list is trimmed after the
					// loop, not during it.
					metaValueList.trimToSize();
				}
			}
			if (taskAction != null) {
				this.policyActionType = taskAction.toString();
			} else {
				this.policyActionType = VMWARE_BACKUP_ACTION;
			}
			GtAttrList gtAL = ((GtObject) reInstance.get(0)).getAttrList();
			GtAttr schedule = gtAL.getAttr("schedule");
			String name = null;
			// An empty or null value list leaves the name null, and the calendar is set up with no
			// named schedule.
			if ((schedule.getValueList() != null) && (!schedule.getValueList().isEmpty())) {
				name = schedule.getValueList().getFirstValue().toString();
			}
			setPeriodCalendar(name, null, this.meta);
			GtAttrList type = getScheduleInAction(schedule);
			this.currSchedule = type;
			// A copy of the schedule as loaded is kept, so later edits to currSchedule leave the
			// original intact; a missing schedule leaves both null.
			this.origSchedule = (this.currSchedule == null ? null : this.currSchedule.makeCopy());
			if (type != null) {
				GtAttr type2 = type.getAttr("period");
				if (type2 != null) {
					this.period = ((GtValue) type2.getValueList().firstElement()).getStringValue();
					// The schedule's period and action attributes are copied into the instance
					// attribute list, so the editor shows the schedule values next to the task's
					// own ones.
					gtAL.add(type2);
				}
				GtAttr schedCalA = type.getAttr("action");
				if (schedCalA != null) {
					gtAL.add(schedCalA);
				}
				if ((type2 != null) && (schedCalA != null)) {
					// Both the period and the action list must be present before the calendar is
					// built; with only one of them the calendar attribute is never added.
					COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActionsString = ((GtValue) schedCalA
							.getValueList().firstElement()).getStringValue();
					COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActions = getCalendarActions(
							COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActionsString);
					gtAL.addAttr(getCalendarData(this.policyActionType,
							((GtValue) type2.getValueList().firstElement()).getStringValue(),
							COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActions));
				}
			}
			setDestPoolContents();
			// The raw task action is passed here, not policyActionType, so with no selected row
			// this gets null instead of the VMware default.
			enableAttributesForActionType(this.meta,
					taskAction == null ? null : taskAction.toString(), null);
			return this.meta;
		}
		
		/**
		 * Looks up the NSR schedule named by the first value of scheduleAttr and returns its
		 * attributes. Returns null when there is no name or the query finds nothing; with several
		 * matches only the first is used.
		 */
		private GtAttrList getScheduleInAction(GtAttr scheduleAttr) throws Exception {
			String actionValue = null;
			if ((scheduleAttr != null) && (scheduleAttr.getValueList() != null)
					&& (scheduleAttr.getValueList().firstElement() != null)) {
				actionValue = ((GtValue) scheduleAttr.getValueList().firstElement()).toString();
			}
			GtAttrList gtAttrList = new GtAttrList();
			gtAttrList.addAttr(new GtAttr("name", new GtValue(actionValue)));
			GtAttrList schedule = null;
			if (actionValue != null) {
				GtObjectList scheduleList = performRapQuery(
						"NSR schedule", gtAttrList, getMessage(1),
						new GtAttrList());
				if ((scheduleList != null) && (scheduleList.size() > 0)) {
					schedule = ((GtObject) scheduleList.get(0)).getAttrList();
				}
			}
			return schedule;
		}

		/**
		 * Builds a "domain" attribute holding the names of all schedules that have no "override"
		 * attribute. A null query result gives an empty domain, not null.
		 */
		private GtAttr getAllScheduleFilteredByOverride() throws Exception {
			GtAttrList inAttrlist = new GtAttrList();
			GtAttr scheduleDomainAttr = new GtAttr("domain");
			GtValueList list = new GtValueList();
			GtObjectList gtol = performRapQuery("NSR schedule", inAttrlist, getMessage(1),
					new GtAttrList());
			if (gtol != null) {
				for (int i = 0; i < gtol.size(); i++) {
					GtObject gto = (GtObject) gtol.get(i);
					GtAttrList attrs = gto.getAttrList();
					if(attrs.getValueListForAttr(OVERRIDE) == null) {
						list.add(attrs.getSingleValueForAttr("name"));
					}

				}
			}
			scheduleDomainAttr.addValueList(list);
			return scheduleDomainAttr;
		}

		/**
		 * Moves the schedule combo box out of the General tab into a new Schedule tab, which gets
		 * the combo box, a new-schedule button and a calendar panel with the period radio buttons
		 * and the calendar field. The General tab must hold both the Backup and schedule entries,
		 * or the path lookups return null and this fails.
		 */
		private void addScheduleTab(GtObject actionMeta) {
			GtAttr attr = null;
			GtAttr defaultAttrSchedule = null;
			GtAttrList attrList = null;
			GtPath path = GtPath.newInstance();
	
			GtAttr componentsAttr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components");
			GtAttr backupAttr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components/General/components/Backup");
			
			// Get General Attribute
			GtAttr generalAttr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components/General/components");
			GtAttrList item = ((GtValue) generalAttr.getValueList().get(0)).getAttrListValue();
			// Remove Backup and Schedule attribute
			item.remove(backupAttr);
			GtAttr scheduleComboBox = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components/General/components/schedule");
			item.remove(scheduleComboBox);
			
			// Make change with schedule attribute
			((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue().removeAttr("help");
			GtAttr helpAttr = new GtAttr("help", new GtValue(I18N.JI18N(101531,
							"The schedule to use for determining what level of backup to perform or the days a clone should be scheduled depending on the action type. Only schedules that have no overrides will be displayed in this drop down menu."
									+ "Other schedules can't be used with policy actions.")));
			((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue().add(helpAttr);
			
			// Replace domain attribute with the schedules that have no overrides
			((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue().removeAttr("domain");
			// If the query fails, the combo box keeps no domain at all, since the old one was
			// already removed above.
			try {
				((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue()
						.add(getAllScheduleFilteredByOverride());
			} catch (Exception e) {
			}
			// Change cell constraints attribute 
			GtValueList valueList = ((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue()
					.getAttr("cell_constraints").getValueList();
			// Old constraints are cleared first so the combo box has exactly one value in its new
			// cell.
			valueList.removeAllElements();
			valueList.add(new GtValue("6, 6, 1, 1"));
			// Change label_cell constraints
			valueList = ((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue()
					.getAttr("label_cell_constraints").getValueList();
			valueList.removeAllElements();
			valueList.add(new GtValue("4, 6"));

			// Add a new tab
			attr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/tab_names");
			// Index 1 puts the Schedule tab right after the first tab; the component added at
			// index 1 at the end of this method must line up with this tab.
			attr.getValueList().add(1, new GtValue(SCHEDULE_DISPLAY));
			// value list of the top level components
			valueList = componentsAttr.getValueList();

			// add Schedule attribute and set attribute type and attribute list to it
			GtAttr scheduleAttr = new GtAttr(SCHEDULE_ATTR_NAME);
			defaultAttrSchedule = new GtAttr("layout", new GtValue(new GtAttr("type", new GtValue("forms"))));
			attrList = ((GtValue) defaultAttrSchedule.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("column_spec", new GtValue("4dlu,pref,8dlu,pref,4dlu,pref, 1dlu,pref,8dlu,pref,8dlu,pref:grow,4dlu, pref, 4dlu, pref, 4dlu")));
			attrList.add(new GtAttr("row_spec", new GtValue("6dlu,pref,6dlu,pref,8dlu,pref,4dlu,pref,4dlu,pref,12dlu,pref,4dlu, pref, 4dlu")));
			GtAttr defaultAttrSchedComp = new GtAttr("components");
			// Create components attributes in components
			GtAttr defaultAttrSchedNew = createScheduleAttr(NEW_SCHEDULE, "8, 6, 1, 1", null,
					I18N.JI18N(99651, "Create/Edit new Schedule"), "", null, "label_skip_extend", null, null, null,
					-1, null, "Button", null, null, null, "i_tool_new_18");
			GtAttr defaultAttrSchedCalImg = createScheduleAttr("calendar_panel", "4,8,9,1", null, null, null, null,
					"label_skip_extend", null, null, null, -1, null, null, null, null, null, null);

			// Create components attributes in calendar
			GtAttrList calendarPanelList = ((GtValue) defaultAttrSchedCalImg.getValueList().get(0)).getAttrListValue();
			calendarPanelList.add(new GtAttr("ipadx", new GtValue(0)));
			GtAttr calendarLayout = new GtAttr("layout", new GtValue(new GtAttr("type", new GtValue("forms"))));
			attrList = ((GtValue) calendarLayout.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("column_spec", new GtValue("0dlu,pref,8dlu,pref,0dlu,pref:grow,0dlu")));
			attrList.add(new GtAttr("row_spec", new GtValue("4dlu,min(12dlu;pref),4dlu,pref,10dlu,pref,4dlu,top:pref,4dlu")));
			calendarPanelList.add(calendarLayout);
			GtAttr defaultAttrSchedSubComponents = new GtAttr("components");

			calendarPanelList.add(defaultAttrSchedSubComponents);
			GtAttr commentAttr = createScheduleAttr("schedule_comment", "4, 2, 4, 4,l,t", null, this.commentText, "",
					"string", "label_skip_extend", null, null, null, -1, null, "Comment", null, null, null,
					"i_pri6_info_16");
			defaultAttrSchedSubComponents.addValue(new GtValue(commentAttr));

			// Create components attributes in schedule period panel
			GtAttr periodPanel = createScheduleAttr("schedule_period_panel", "2,8,1,1", null,
					I18N.JI18N(78514, "Schedule Period"), NetWorkerConstants.GTV_HELP_SCHEDULE_PERIOD, null,
					"group_box_extend", null, null, null, -1, null, null, null, null, null, null);

			GtAttrList periodPanelList = ((GtValue) periodPanel.getValueList().get(0)).getAttrListValue();
			periodPanelList.add(new GtAttr("ipadx", new GtValue(0)));

			GtAttr periodPanelLayout = new GtAttr("layout", new GtValue(new GtAttr("type", new GtValue("forms"))));
			// Create attribute list which is the value list in attributes
			attrList = ((GtValue) periodPanelLayout.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("column_spec", new GtValue("8dlu,pref,8dlu")));
			attrList.add(new GtAttr("row_spec", new GtValue("4dlu,top:pref,4dlu")));
			// Add components attributes into schedule period panel
			periodPanelList.add(periodPanelLayout);

			GtAttr periodPanelComponents = new GtAttr("components");
			periodPanelList.add(periodPanelComponents);

			String[] domainValues = { "Week", "Month" };
			String[] domainDisplayValues = {
					I18N.JI18N(78515, "<html>Weekly by day<br>(For example: Sunday, Friday, etc.)<html>"),
					I18N.JI18N(79623, "<html>Monthly by day<br>(For example: 1st day, 5th day, etc.)<html>") };
			String[] elementsInPeriodAttr = { "keypress_events", "ro" };
			GtAttr periodAttr = createScheduleAttr("period", "2,2,1,1", null, I18N.JI18N(16799, "Period"), null,
					"string", "label_skip_extend", "RadioButton", domainValues, domainDisplayValues, 1, null, null,
					null, elementsInPeriodAttr, null, null);
			attrList = ((GtValue) periodAttr.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("anchor", new GtValue("center")));
			attrList.add(new GtAttr("fill", new GtValue("none")));
			periodPanelComponents.addValue(new GtValue(periodAttr));
			int[] sizeList = {200, 70 };
			GtAttr fillerAttr = createScheduleAttr("filler8", "2, 2, 1, 1", null, null, "", null,
					"label_skip_extend", null, null, null, -1, null, "Filler", null, null, sizeList, null);
			((GtValue) periodPanelComponents.getValueList().get(0)).getAttrListValue().add(fillerAttr);

			GtAttrList calendarComponentList = ((GtValue) defaultAttrSchedSubComponents.getValueList().get(0)).getAttrListValue();
			calendarComponentList.add(periodPanel);

			String[] calendarFlags = { "day_of_week", "notable" };
			GtAttr calendarAttr = createScheduleAttr(CALENDAR, "4, 8, 1, 1", null, null, "", "string",
					"label_skip_extend", "CalendarField", null, null, -1, null, null, null, calendarFlags, null, null);
			calendarComponentList.add(calendarAttr);
			
			defaultAttrSchedComp.addValue(new GtValue(scheduleComboBox));
			attrList = ((GtValue) defaultAttrSchedComp.getValueList().get(0)).getAttrListValue();
			attrList.add(defaultAttrSchedNew);
			attrList.add(defaultAttrSchedCalImg);

			GtAttr sectionAttr = createScheduleAttr(SCHEDULE_ATTR_NAME, "2, 2, 12, 14, f, f", null, null, "", null,
					null, null, null, null, -1, null, "Section", null, null, null, null);

			GtAttrList sectionList = ((GtValue) sectionAttr.getValueList().get(0)).getAttrListValue();
			sectionList.add(new GtAttr("display_name", new GtValue(SCHEDULE_DISPLAY)));
			attrList.add(sectionAttr);
			GtAttrList defaultAttrSchedList = new GtAttrList();
			defaultAttrSchedList.add(defaultAttrSchedule);
			defaultAttrSchedList.add(defaultAttrSchedComp);
			scheduleAttr.addValue(new GtValue(defaultAttrSchedList));
			// Inserted at position 1 to match the tab name added at index 1 of tab_names.
			valueList.add(1, new GtValue(scheduleAttr));
		}
		
		/**
		 * Builds a display attribute whose only value is an attribute list starting with
		 * cell_constraints. Null arguments, an empty help string and numColumns of -1 are left
		 * out. The range and size are used only when they have exactly two entries.
		 */
		private GtAttr createScheduleAttr(String name, String cellConstraints, String labelCellConstraints,
				String displayName, String help, String type, String labelType,
				String control, String[] domains, String[] displayDomains, int numColumns,
				String dateFormat, String ornament, int[] range, String[] flags,
				int[] size, String iconName) {
			GtAttr attr = new GtAttr(name,
					new GtValue(new GtAttr("cell_constraints", new GtValue(cellConstraints))));
			GtAttrList gtAttrList = ((GtValue) attr.getValueList().get(0)).getAttrListValue();
			if (labelCellConstraints != null) {
				gtAttrList.add(new GtAttr("label_cell_constraints", new GtValue(labelCellConstraints)));
			}
			if (displayName != null) {
				// Ornamented components such as a Button or Comment show their label as "text";
				// plain attributes use "display_name".
				gtAttrList.add(new GtAttr(ornament == null ? "display_name"
						: "text", new GtValue(displayName)));
			}
			if ((help != null) && (!help.equals(""))) {
				gtAttrList.add(new GtAttr("help", new GtValue(help)));
			}
			if (type != null) {
				gtAttrList.add(new GtAttr("type", new GtValue(type)));
			}
			if (labelType != null) {
				gtAttrList.add(new GtAttr("label_type", new GtValue(labelType)));
			}
			if (control != null) {
				gtAttrList.add(new GtAttr("control", new GtValue(control)));
			}
			addAttr(gtAttrList, domains, "domain");
			addAttr(gtAttrList, displayDomains, "display_domain");
			if (numColumns != -1) {
				gtAttrList.add(new GtAttr("num_columns", new GtValue(numColumns)));
			}
			if (dateFormat != null) {
				gtAttrList.add(new GtAttr("date_format", new GtValue(dateFormat)));
			}
			if (ornament != null) {
				gtAttrList.add(new GtAttr("ornament", new GtValue(ornament)));
			}
			if ((range != null) && (range.length == 2)) {
				gtAttrList.add(new GtAttr("range_min", new GtValue(range[0])));
				gtAttrList.add(new GtAttr("range_max", new GtValue(range[1])));
			}
			addAttr(gtAttrList, flags, "flags");
			if ((size != null) && (size.length == 2)) {
				// Size is one attribute with two values, width then height, such as 200 and 70 for
				// the period filler.
				GtAttr sizeAttr = new GtAttr("size", new GtValue(size[0]));
				sizeAttr.addValue(new GtValue(size[1]));
				gtAttrList.add(sizeAttr);
			}
			if (iconName != null) {
				gtAttrList.add(new GtAttr("icon_name", new GtValue(iconName)));
			}
			return attr;
		}


		/**
		 * Adds keyName with one value per string; a null or empty array adds nothing, so no empty
		 * attribute is created.
		 */
		private void addAttr(GtAttrList attribute, String[] strings, String keyName) {
			if ((strings != null) && (strings.length > 0)) {
				GtAttr gtAttr = new GtAttr(keyName);
				for (String value : strings) {
					gtAttr.addValue(new GtValue(value));
				}
				attribute.add(gtAttr);
			}
		}
	}
}
