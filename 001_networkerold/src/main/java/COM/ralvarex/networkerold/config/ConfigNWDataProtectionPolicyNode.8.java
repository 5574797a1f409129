package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.I18N;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode
{
    private static GtValue BLANK_VALUE = new GtValue( " " );
    protected static String VMWARE_BACKUP_ACTION = "VMware backup";
    private static String TYPE_OF_VMWARE_BCKUP = "Type of VMware backup";

    // Action string of the schedule being edited and its per-day actions
    private static String calendarActionsString;
    private static String[] calendarActions = new String[ 31 ];

    static class TaskResourceNode extends NetWorkerResourceNode {
	private GtAttr selectedRow;
	private GtAttr backupPoolDomain;
	private GtAttr clonePoolDomain;
        private boolean disableDestPool;

	private String policyActionType = null;
	private HashMap<Integer, String> origCalendarField = new HashMap<Integer, String>();
	private GtAttrList currSchedule;
	private GtAttrList origSchedule;
	private String period = null;

	private void enableAttributesForActionType( GtObject actionMeta, String selection, GtObjectPanel panel )
	{
	    GtAttr y = null;
	    boolean isClone = ( selection != null ) && ( selection.equals( "clone" ) );

	    GtAttrList attributesAll = actionMeta.getAttrList().findSingleValueForAttr( "attribute_display" ).getAttrListValue();
	    GtAttr storageNodeAttr = attributesAll.findAttr( "destination storage node" );
	    GtValue storageNodeValue = attributesAll.findSingleValueForAttr( "destination storage node" );
	    GtAttrList storageNodeAL = storageNodeValue.getAttrListValue();
	    GtAttr storageNodeFlagsAttr = storageNodeAL.getAttr( "flags" );

	    if ( isClone == true )
	    {
		y = clonePoolDomain;
	    }
	    else
	    {
		// A null selection falls to the else branch below and is treated like a VMware backup: the
		// backup pool list is used and the storage node is made editable.
		if ( selection != null && ( selection.equals( VMWARE_BACKUP_ACTION ) == false ) ) 
		{
		    if ( selection.equals( "VBA checkpoint discover" ) ) 
		    {
			GtAttr emptyAttr = null;
			// With no domain attached, the destination pool ends up read-only in the block further
			// down.
			y = emptyAttr;
			// Storage node is read-only for checkpoint discovery
			GtValue roValue = new GtValue("ro");
			if ( storageNodeFlagsAttr.getValueList().contains( roValue ) == false ) 
			{
			    storageNodeFlagsAttr.getValueList().add( roValue );
			}
		    }
		    else if ( selection.equals( "VBA checkpoint backup" ) ) 
		    {
			// The list is copied before the pool is removed, so the cached backupPoolDomain keeps
			// that pool for the other action types.
			y = backupPoolDomain.makeCopy( );
			// Remove Default Pool VBA Internal from destination pool list so that user cannot select it.
			y.getValueList().remove( new GtValue( "Default Pool VBA Internal" ) ); 
			storageNodeFlagsAttr.getValueList().remove( new GtValue("ro") );
		    }
		}
		else
		{
		    y = backupPoolDomain;
		    storageNodeFlagsAttr.getValueList().remove( new GtValue( "ro" ) );
		}
	    } //else
	    
	    GtAttr typeVMwareBckupAttr       = attributesAll.findAttr( TYPE_OF_VMWARE_BCKUP ) ;
	    GtAttr typeVMwareBckupAttrFlags  = null;
	    GtAttr typeVMwareBckupDomainAttr = null;
	    GtValue typeVMwareBckupValue     = null;
	    GtAttrList typeVMwareBckupAL     = null;
	    // The type-of-VMware-backup attribute may be absent from the action metadata. The later
	    // panel update for it is also guarded on this.
	    if ( typeVMwareBckupAttr != null )
	    {
		typeVMwareBckupValue     = attributesAll.findSingleValueForAttr( TYPE_OF_VMWARE_BCKUP );
		typeVMwareBckupAL        = typeVMwareBckupValue.getAttrListValue();
		typeVMwareBckupAttrFlags = typeVMwareBckupAL.getAttr( "flags" );
		typeVMwareBckupDomainAttr= typeVMwareBckupAL.getAttr( "domain" );
		
		// For any action other than VMware backup, the field is made read-only and a blank choice
		// is added so it can show empty. The else branch undoes both, so a null selection counts
		// as VMware backup here too.
		if ( ( selection != null ) && ( selection.equals(VMWARE_BACKUP_ACTION) == false ) )
		{
		    GtValue roValue = new GtValue("ro");
		    if ( typeVMwareBckupAttrFlags.getValueList().contains( roValue ) == false )
		    {
			typeVMwareBckupAttrFlags.getValueList().add( roValue );
		    }

		    if ( typeVMwareBckupDomainAttr.getValueList().contains( BLANK_VALUE ) == false )
		    {
			typeVMwareBckupDomainAttr.getValueList().add( BLANK_VALUE );
		    }
		}
		else
		{
		    typeVMwareBckupAttrFlags.getValueList().remove(new GtValue("ro"));
		    typeVMwareBckupDomainAttr.getValueList().remove( BLANK_VALUE );
		}
	    }
	    
	    GtAttr destPoolAttr = attributesAll.findAttr( "destination pool" );
	    GtValue value = attributesAll.findSingleValueForAttr( "destination pool" );
	    if ( value != null )
	    {
		GtAttrList al = value.getAttrListValue( );
		if ( y != null )
		{
		    al.addAttr( y );
		}

                // The destination pool stays editable only when a pool list was attached and
                // disableDestPool is off. Otherwise "ro" is added once, since contains() is
                // checked first.
                if ((disableDestPool == false) && (y != null))
		{
		    GtAttr flagsAttr = value.getAttrListValue().getAttr( "flags" );
		    flagsAttr.getValueList().remove( new GtValue( "ro" ) );
		}
		else
		{
		    GtAttr flagsAttr = value.getAttrListValue().getAttr( "flags" );
		    GtValue roValue = new GtValue("ro");
		    if ( flagsAttr.getValueList().contains( roValue ) == false ) 
		    {
			flagsAttr.getValueList().add( roValue );
		    }
		}
	    }
	    
	    // The metadata is updated before values are set, so the panel sees the new flags and
	    // domains. The destination pool is then cleared, because the previous choice may not be in
	    // the new list.
	    if ( panel != null )
	    {
		panel.updateMeta( destPoolAttr );
                panel.updateMeta( typeVMwareBckupAttr );
		panel.updateMeta( storageNodeAttr );
                panel.setAttr( "destination pool", new GtAttr( "destination pool", 
							       new GtValue( "" ) ) );

		if ( typeVMwareBckupAttr != null )
		{
		    // A blank domain entry marks a non-VMware action, so the field shows the blank value.
		    // Otherwise it defaults to "VirtualMachine".
		    if ( typeVMwareBckupDomainAttr.getValueList().contains( BLANK_VALUE ) == false )
		    {
			panel.setAttr( TYPE_OF_VMWARE_BCKUP, 
				       new GtAttr( TYPE_OF_VMWARE_BCKUP, 
						   new GtValue("VirtualMachine") ) );
		    }
		    else
		    {
			panel.setAttr( TYPE_OF_VMWARE_BCKUP, 
				       new GtAttr( TYPE_OF_VMWARE_BCKUP, 
						   BLANK_VALUE ) );
		    }
		}
	    }
	}

	protected String getResourceEditorTitle( )
	    {
		return ( selectedRow == null ) ?
		    I18N.JI18N( 99652, "Create VMware Action" ) :
		    I18N.JI18N( 99653, "Edit VMware Action - ") +
		    selectedRow.getValueList( ).getFirstValue( ).getAttrListValue( ).findSingleValueForAttr(
		    "name" ).toString( );
	    }

	private void setDestPoolContents() throws Exception
	{
	    backupPoolDomain = getBackupPoolDomain( getServiceProvider( ), serverName );
	    clonePoolDomain = getClonePoolDomain( getServiceProvider( ), serverName, false );
	}

	protected GtActionListener updateRapResourceCallback( GtActionListener listener )
	{
	    // The cast assumes the editor always passes a RapResourceNode.ResourceEditorListener; any
	    // other listener type throws ClassCastException.
	    return new DPPActionCallback( this, ((RapResourceNode.ResourceEditorListener)listener).isNewResource() );
	}

        public class DPPActionCallback extends RapResourceNode.ResourceEditorListener {
	    private ComboBoxGtAttrDisplay scheduleComboBox;
	    private boolean comboUpdating = false;

	    DPPActionCallback( RapResourceNode node, boolean newResource ) {
		super(node, newResource);
	    }

	    private String getCalendarActionString( String period )
	    {
		StringBuffer buffer = new StringBuffer( );
		// Any period other than "Week" is laid out as 31 days, and entries are read straight from
		// calendarActions, so the array must hold at least that many entries or indexing fails.
		int daysInPeriod = (period.equals( "Week" )) ? 7 : 31;
		for ( int i = 0; i < daysInPeriod; i++ )
		{
		    buffer.append(calendarActions[ i ] );
		    buffer.append( ' ' );
		    // In a 31-day layout a line break follows every seventh day (days 7, 14, 21, 28), so
		    // the string forms rows of one week each.
		    if ( daysInPeriod == 31 && ((i+1) % 7 == 0) )
			buffer.append("\n");
		}
		// Drops the final separator. For "Week" that is the trailing space, giving "a b c d e f
		// g". For 31 days, day 28 ends in a space and a newline, and the trailing space after day
		// 31 is what gets removed.
		buffer.setLength( buffer.length( ) - 1 );
		return buffer.toString( );
	    }
	    
	    public GtObject handleResource( GtObject resource, String type, boolean create ) throws Exception {

		GtObject query = new GtObject( );
		if ( TaskResourceNode.this.getServer( ) != null )
		    query.addAttr( new GtAttr( "server_name", 
					       new GtValue( TaskResourceNode.this.getServer( ) ) ) );

		if ( TaskResourceNode.this.getRapProgramNumber( ) != null )
		    query.addAttr( new GtAttr( "ONC program number", 
					       new GtValue( TaskResourceNode.this.getRapProgramNumber( ) ) ) );

		if ( TaskResourceNode.this.getRapProgramVersion( ) != null )
		    query.addAttr( new GtAttr( "ONC version number", 
					       new GtValue( TaskResourceNode.this.getRapProgramVersion( ) ) ) );

		query.addAttr( new GtAttr( "type", new GtValue( type ) ) );
		query.addAttrList( resource.getAttrList( ) );

		GtAttr encrMetaAttr;
		if ( (encrMetaAttr = TaskResourceNode.this.getEncrMetaAttr( "client_encr" )) != null )
		    query.addMetaAttr( encrMetaAttr );

		if ( (encrMetaAttr = TaskResourceNode.this.getEncrMetaAttr( "server_encr" )) != null )
		    query.addMetaAttr( encrMetaAttr );

		// Message 4 is used when creating and 5 when updating. Only the first object in the reply
		// is returned, and null is returned when the reply is empty.
		String msgType = TaskResourceNode.this.getMessage( create ? 4 : 5 );
		GtObjectList res = TaskResourceNode.this.getServiceProvider( ).sendMessage( msgType, query,
								      msgType );
		if ( res != null && res.size( ) > 0 )
		{
		    return res.objectAt( 0 );
		}
		return null;
	    }

	    // Saves schedule that the user modified
	    private boolean saveSchedule( GtObject scheduleObject, GtActionEvent e, GtAttr resourceIdentifierAttr, boolean create )
	    {
		// Nothing is sent when no schedule is loaded, and false is returned.
		if (currSchedule != null)
		{
		    // When no schedule object is passed in, the current panel contents are read instead.
		    GtObject resource = ( (scheduleObject == null) ? getPanel( ).getObject( null, !newResource ) : scheduleObject);
		    GtObject resourceObject = new GtObject( );
		    GtAttr periodAttr =  resource.getAttrList( ).getAttr( "period" );
		    if ( periodAttr != null )
		    {
			resourceObject.addAttr( periodAttr );
		    }

		    if ( resource.getAttrList( ).getAttr( "action" ) != null )
		    {
			// The stored calendarActionsString is sent, not the panel's action value, so the
			// calendar edits must already be written into that static field.
			resourceObject.addAttr( new GtAttr( "action",
							    new GtValue( calendarActionsString ) ) );
		    }

		    // This is always true for a freshly built object, so the request is attempted even
		    // when neither period nor action was found.
		    if ( resourceObject.getAttrList( ) != null )
		    {
			try {
			    if ( scheduleObject == null )
			    {
				// This assumes the panel's "schedule" attribute has at least one value. Without
				// one, get(0) throws and is reported through the dialog below.
				GtValue scheduleNameValue = (GtValue) getPanel( ).getAttr( "schedule" ).getValueList( ).get( 0 );
				resourceObject.addAttr( new GtAttr( "name", scheduleNameValue ) );
			    }
			    else
			    {
				resourceObject.addAttr( scheduleObject.getAttrList().getAttr( "name" ) );
			    }

			    // Updates carry the resource identifier so the server modifies the existing
			    // schedule; creates omit it.
			    if (!create)
			    {
				resourceObject.addAttr(resourceIdentifierAttr);
			    }

			    handleResource(resourceObject,
					   "NSR schedule",
					   create);
			    return true;
			}
			catch (Exception err)
			{
			    GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), err);
			    // The triggering event is cancelled, so the editor does not go on as if the save
			    // had succeeded.
			    e.cancelEvent( );
			    return false;
			}
		    }
		}
		return false;
	    }

	    private void resetSchedule()
	    {
		currSchedule = null;
		origSchedule = null;
		origCalendarField.clear( );
	    }
	    
	    private void reloadSchedule( GtValue scheduleNameValue ) throws Exception
	    {
		GtObject instance = ((TaskResourceNode) node).getResourceEditorDialog( ).getInstance( );
		GtAttrList rAL = instance.getAttrList( );
		GtAttrList scheduleAttrList;

		// Get selected action calendar, if any
		scheduleAttrList = ((scheduleNameValue == null) ?
				    null : TaskResourceNode.this.getScheduleInAction( new GtAttr( "name",
									    scheduleNameValue ) ) );
		currSchedule = scheduleAttrList;
		// A copy is kept so the original schedule survives edits made to currSchedule.
		origSchedule = (currSchedule == null) ? null : currSchedule.makeCopy();
                if (scheduleAttrList != null)
		{
		    GtAttr schedPeriodAttr = scheduleAttrList.getAttr( "period" );
		    if (schedPeriodAttr != null)
		    {
			period = ((GtValue)(schedPeriodAttr.getValueList()).firstElement()).getStringValue();
			// The attribute is removed before adding so the instance ends up with a single
			// "period" entry.
			rAL.removeAttr( "period" );
			rAL.add( schedPeriodAttr );
		    }
		    
		    GtAttr schedActionAttr = scheduleAttrList.getAttr( "action" );
		    if (schedActionAttr != null)
		    {
			rAL.removeAttr( "action" );
			rAL.add( schedActionAttr );
		    }

		    // Rebuild the calendar from the schedule's period and actions
		    if ((schedPeriodAttr != null) && (schedActionAttr != null))
		    {
			calendarActionsString = ((GtValue)(schedActionAttr.getValueList()).firstElement()).getStringValue();
			calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
			
			GtAttr actionTypeAttr = getPanel( ).getAttr( "action type" );
			// The action type currently on the panel is preferred; the stored policyActionType is
			// the fallback.
			String policyAction = (actionTypeAttr != null) ?
			    ((GtValue)actionTypeAttr.getValueList().get(0)).getStringValue() : policyActionType;

			rAL.removeAttr( "calendar" );
			rAL.addAttr( TaskResourceNode.this.getCalendarData(policyAction, 
						     ((GtValue)(schedPeriodAttr.getValueList()).firstElement()).getStringValue(),
						     calendarActions));
		    }
		}
		else
		{
		    // With no schedule selected, the panel falls back to a one-week calendar that skips
		    // every day. The period, action and calendar are removed from the instance so it
		    // carries no schedule data.
		    TaskResourceNode.this.setPeriodCalendar( null, getPanel( ), TaskResourceNode.this.getResourceMeta( ) );
		    resetSchedule();
		    
		    period = "Week";
		    calendarActionsString = "skip skip skip skip skip skip skip";
		    getPanel( ).setAttr( "period", new GtAttr( "period", new GtValue( period ) ) );
		    calendarActions = TaskResourceNode.this.getCalendarActions( calendarActionsString );
		    GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyActionType, 
							       period, 
							       calendarActions);
		    getPanel( ).setAttr( "calendar", calendarAttribute );
		    
		    rAL.removeAttr( "period" );
		    rAL.removeAttr( "action" );
		    rAL.removeAttr( "calendar" );
		}

		getPanel( ).displayObject( instance );
	    }
	}
	
	public GtAttr getBackupPoolDomain( ServiceProvider
					   clientConnection, String serverName )
	    throws Exception {

	    /*
	     *  Search for pools of 
	     *   type "Backup"
	     *   media type required of "Data Domain"
	     *  plus the pool named "Default Pool VBA Internal"
	     */
	    
	    GtAttr poolTypeAttr = new GtAttr( "pool type", new GtValue( "Backup" ) );
	    GtAttr poolTypeReqAttr = new GtAttr("media type required",
                    new GtValue("Data Domain"));
	    List<GtAttr> wantedAttrsList = Arrays.asList(new GtAttr("name"), new GtAttr("devices"));

            GtAttr attr = NetWorkerUtil.getPoolDomain( clientConnection,
                                            serverName, 
                                            false, /* do not add auto selection entry */
                                            Arrays.asList(poolTypeAttr, poolTypeReqAttr),
                                            wantedAttrsList,
                                            false);
            GtAttr poolNameAttr = new GtAttr("name", new GtValue("Default Pool VBA Internal"));
	    GtAttr attr1 = NetWorkerUtil.getPoolDomain( clientConnection,
					    serverName,
                                            false, /* do not add auto selection entry */
					    Arrays.asList(poolNameAttr),
					    wantedAttrsList,
					    false );
	    // The second lookup may return nothing, in which case only the first result is returned.
	    if(null != attr1)
	    {
		GtValueList vList=attr1.getValueList();
		if(null != vList)
		    for(int i=0;i<vList.size();i++)
			attr.addValue((GtValue)vList.get(i));
	    }
	    return attr;
	}

	public static GtAttr getClonePoolDomain( ServiceProvider clientConnection,
						 String serverName,
						 boolean addAutoSelection)
	    throws Exception {

	    /*
	     *  Search for pools of 
	     *   type "Backup Clone", "Archive Clone" or "Migration Clone"
	     */

	    GtAttr poolTypeAttr = new GtAttr( "pool type", new GtValue( "Backup Clone" ) );
	    // The three pool types are given as values of one attribute, so pools of any of these
	    // types are returned.
	    poolTypeAttr.addValue( new GtValue( "Archive Clone" ) );
	    poolTypeAttr.addValue( new GtValue( "Migration Clone" ) );
	    return NetWorkerUtil.getPoolDomain( clientConnection,
						serverName,
						addAutoSelection,
						Arrays.asList( poolTypeAttr ),
						null,
						false );
	}
	
	@Override
	public GwtDialog getResourceEditorDialog( )
	{
	    return super.getResourceEditorDialog( );
	}
    }
}
