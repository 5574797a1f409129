package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ClientConfigNDMPBackupOptionsPage is class used to input backup options for NDMP client.
 */
public class ClientConfigNDMPBackupOptionsPage extends ClientConfigCommonPage 
{
	protected static final String STR_BUTYPE = "BUTYPE";
	private static final String CELERRA = "CELERRA";
	
    private static final String EQUALS_YES = "=Y"; 
    private static final String EQUALS_NO = "=N"; 
    protected static final String EQUALS = "="; 
    protected static final String NEWLINE = "\n";

    protected static final String STR_HIST = "HIST";
    protected static final String STR_UPDATE = "UPDATE";
    protected static final String STR_DIRECT = "DIRECT";
    protected static final String STR_USE_TBB_IF_AVAILABLE = "USE_TBB_IF_AVAILABLE";
    protected static final String STR_ATTEMPT_TBB = "ATTEMPT_TBB";
    protected static final String Y_YES = "Y";
    protected static final String YES_YES = "YES";

    private static final int NDMP_VERSION_4 = 4;
    
    private static final GtValue BASE_DATE = new GtValue("BASE_DATE");

	private static final GtValue VALUE_USE_TBB = new
	GtValue(NetWorkerConstants.GTV_USE_TBB);
    private static final GtValue VALUE_DIRECT = new
	GtValue(NetWorkerConstants.GTV_DIRECT);
    private static final GtValue VALUE_HIST = new
	GtValue(NetWorkerConstants.GTV_HIST);
    private static final GtValue VALUE_UPDATE = new
	GtValue(NetWorkerConstants.GTV_UPDATE);
    private static final String BACKUPTYPE_OPTION = " -T ";
    
    
    // map of backup types to a list of corresponding backup levels
    protected Map<GtValue, List<GtValue>> backupTypeMap = new HashMap<GtValue, List<GtValue>>();

    // Various attributes reported by the vendor's storage system
    //
    protected GtAttrList vendorAttributes = new GtAttrList(); 

    // Application information properties of an existing client, as name=value values.
    //
    protected GtValueList appInfoProperties = new GtValueList();

    private String ndmpArrayName = "";
    
    // Vendor properties as name=value pairs separated by newlines.
    //
    protected String vendorInformation;

    /**
     * Starts true so the first preProcessPage fills the backup types, array name and application
     * information fields.
     */
    private boolean isDataModified = true;

    /**
     * Starts below NDMP_VERSION_4 so checkpoint restart stays off until the storage system reports
     * ndmp_version.
     */
    private int ndmpVersion = 1;

    private boolean isCheckpointRestartSupported = false;

    private String productName = "";

    public ClientConfigNDMPBackupOptionsPage(ClientConfigWizard wizardObj) {
	super(wizardObj);
    } 

    public boolean init(GtObject obj) {
	return true;
    }    

    public boolean preProcessPage(GtActionEvent e) {
	// This must run before displayAppInfoProperties. It sets productName, and isTBBSupported reads
	// productName when choosing the default options for a new client.
	displayVendorInformation();

	if ( isDataModified() )
	{
		displayBackupTypes();
		displayArrayName();
		displayAppInfoProperties();
	}

	checkPageValidity();

	return true;
    }

    public boolean processPage(GtActionEvent e) {
	// Vendor information is rebuilt on every process event, but the user fields are not reset.
	displayVendorInformation();
	checkPageValidity();
	return true;
    }

    public boolean postProcessPage(GtActionEvent e) {
	// Leaving the page is allowed only when it is valid.
	return isValidPage();
    }

    public boolean getUserConfirmation() {
	return false;
    }

    public String getReviewContents() {
	StringBuffer results = new StringBuffer();

	// first show array information
	addReviewItem(results, "NDMP array name", getArrayName());

	// next, show specialization command and vendor information
	addReviewItem(results, NetWorkerConstants.GTV_BACKUP_COMMAND, getBackupCommand());
	addReviewItem(results, NetWorkerConstants.GTV_NDMP_VENDOR_INFORMATION, getVendorInfo());
	List<String> keyValueList = getApplicationInformationProperties();
	for (String keyValue : keyValueList)
	{
	    // Only entries with exactly one "=" are listed. ATTEMPT_TBB is written internally but
	    // never shown in the review.
	    String[] tokens = keyValue.split("=");
	    if ( tokens.length == 2 &&
	    		!tokens[0].equals(STR_ATTEMPT_TBB))
	    {
	    	addReviewItem(results, tokens[0], tokens[1]);
	    }
	}

	return results.toString();
    }

    public GtAttrList getPageAttrs() {
	GtAttrList pageAttrs = new GtAttrList();

	GtValueList vl = null;
	GtAttr attr = null;

	// add vendor information
	attr = getVendorInfoAttr();
	pageAttrs.add(attr);

	// add array name
	pageAttrs.addAttr(new GtAttr("NDMP array name", new GtValue(getArrayName())));
		
	// add backup command 
	pageAttrs.addAttr(new GtAttr("backup command", new GtValue(getBackupCommand())));

	// add application information properties
	List<String> keyValueList = getApplicationInformationProperties();
	vl = new GtValueList();
	if (keyValueList != null)
	{
	    for (String keyValue : keyValueList)
	    {
		vl.add(new GtValue(keyValue));
	    }
	}
	attr = new GtAttr("application information");
	attr.addValueList(vl);
	pageAttrs.add(attr);

	return pageAttrs;
    }

    protected GtAttr getVendorInfoAttr() 
    {
	GtValueList vl = null;
	GtAttr attr = null;

	// add vendor information
	String[] keyValuePairs = getVendorInfo().split(NEWLINE);
	vl = new GtValueList();
	for (int i=0; i<keyValuePairs.length; i++)
	{
	    vl.add(new GtValue(keyValuePairs[i]));
	}
	attr = new GtAttr("ndmp vendor information");
	attr.addValueList(vl);
	return attr;
    }

    // Set isDataModified flag based on the flag passed.
    //
    void setDataModified(boolean modified) 
    {
	isDataModified = modified;
    }

    // Set vendor attributes reported by the storage system.
    //
    void setVendorAttributes(GtAttrList vendorAttributes) 
    {
	// The contents are copied into the existing list. A null argument just clears it.
	this.vendorAttributes.clear();
	if (vendorAttributes != null)
	{
	    this.vendorAttributes.addAll(vendorAttributes);
	}
    }

    // This method sets the backup types passed. 
    //
    void setNDMPBackupTypes(Map<GtValue, List<GtValue>> backupTypeMap) 
    {
	// The contents are copied into the existing map. A null argument leaves no backup types, so
	// the domain list is empty.
	this.backupTypeMap.clear();
	if (backupTypeMap != null)
	{
	    this.backupTypeMap.putAll(backupTypeMap);
	}
    }

    // This method sets the application information properties of an existing client.
    //
    void setAppInfoProperties(GtValueList appInfoProperties) 
    {
	// The contents are copied into the existing list. A null argument clears any previous client's
	// properties.
	this.appInfoProperties.clear();
	if (appInfoProperties != null)
	{
	    this.appInfoProperties.addAll(appInfoProperties);
	}
    }

    // This method sets the array name 
    //
    void setNDMPArrayName(String ndmpArrayName) 
    {
	this.ndmpArrayName = ndmpArrayName;
    }

    boolean isCheckpointRestartSupported() 
    {
	// Checkpoint restart is reported only for NDMP version 4 and above. Both fields are filled as
	// a side effect of displayVendorInformation, so before that runs this returns false, because
	// the version defaults to 1.
	return ndmpVersion >= NDMP_VERSION_4 ? isCheckpointRestartSupported : false; 
    }

    // This method reads the vendor attributes and 
    // concatenates key-value pairs with a '\n' between each pair.   
    //
    protected void displayVendorInformation()
    {
	vendorInformation = "";
	StringBuilder builder = new StringBuilder();
	GtValue gtValue = null;
	String name = null;
	String value = null;
	String component = null;
	GtAttr attr = null;
	Iterator<GtAttr> iter = vendorAttributes.iterator(); 
	while ( iter.hasNext() )
	{
	    attr = iter.next();
	    name = attr.getName();
	    component = null;
	    // Only the first value of each vendor attribute is used. A missing value shows as an empty
	    // string.
	    gtValue = attr.getValueList().valueAt(0); 
	    value = "";
	    if ( gtValue != null )
	    {
		// Values of this type are read as strings directly; every other type falls back to
		// toString.
		if ( gtValue.getType() == 6 )
		{
		    value = gtValue.getStringValue();
		}
		else
		{
		    value = gtValue.toString();
		}
	    }

	    if (name.equals("os_type"))
	    {
		component = "wizard_base.os_type";
	    }
	    else if (name.equals("os_version"))
	    {
		component = "wizard_base.os_version";
	    }
	    else if (name.equals("vendor_name"))
	    {
		component = "wizard_base.vendor_name";
	    }
	    else if (name.equals("product_name"))
	    {
		// Kept so isTBBSupported can apply the CELERRA rule.
		component = "wizard_base.product_name";
		productName = value;
	    }
	    else if (name.equals("server_revision"))
	    {
		component = "wizard_base.server_revision";
	    }
	    // NDMP version and checkpoint restart support are not added to the
	    // vendor information string.
	    //
	    else if (name.equals("ndmp_version"))
	    {
		// Only the first value of the attribute is used. It is not shown on the page but feeds
		// isCheckpointRestartSupported.
		ndmpVersion = Integer.parseInt(value);
	    }
	    else if (name.equals("ndmp_support_checkpoint_restart"))
	    {
		// Anything other than a case-insensitive "true" parses as false.
		isCheckpointRestartSupported = Boolean.parseBoolean(value);
	    }

	    // component is null for attributes we don't need to show up in the page.
	    // 
	    if ( component != null )
	    {
		// Pairs are separated by NEWLINE with no trailing newline, for example
		// "os_type=A\nvendor_name=B".
		if (builder.length() != 0)
		{
		    builder.append(NEWLINE);
		}
		builder.append(name).append(EQUALS).append(value);
		displayText(name, component, value); 
	    }

	}
	// If no attribute is shown, vendorInformation stays "" rather than null.
	if (builder.length() != 0) 
	{
	    vendorInformation = builder.toString();
	}
    } 

    protected void displayBackupTypes() 
    {	
	// populate value list and display it
	GtValueList valueList = new GtValueList();

	// The order of the backup type list follows HashMap iteration and is not sorted.
	Iterator<GtValue> i = backupTypeMap.keySet().iterator();
	while (i.hasNext()) 
	{
	    valueList.add(i.next());
	}
	GtAttrList al = new GtAttrList();
	GtAttr attr = new GtAttr("domain");
	attr.addValueList(valueList);
	al.addAttr(attr);
	configWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.ndmp backup type",
								   new GtValue(al)));
    }

    // This method displays the backup type passed.
    //
    protected void displayBackupType(String backupType) 
    {
	displayText("ndmp backup type", "wizard_base.ndmp backup type", backupType);
    }
    
    private void displayArrayName() 
    {	
	    displayText("ndmp array name", "wizard_base.ndmp array name", ndmpArrayName);
    }

    // This methods parses the stored application information properties
    // and sets associated fields in the UI.
    //
    protected void displayAppInfoProperties()
    {
	StringBuilder builder = new StringBuilder();

	List<String> options = new ArrayList<String>();
	// A new client gets HIST, UPDATE and DIRECT checked by default. TBB is added only when the
	// selected backup type supports it.
	if ( configWizard.create )
	{
	    // New application informaion string
	    options.add(NetWorkerConstants.GTV_HIST);
	    options.add(NetWorkerConstants.GTV_UPDATE);
	    options.add(NetWorkerConstants.GTV_DIRECT);

	    // Only select the TBB option if the backup type supports it
	    //
	    if ( isTBBSupported(getBackupType()) )
	    {
		options.add(NetWorkerConstants.GTV_USE_TBB);
	    }
	}
	else
	{
	    Iterator<GtValue> valueIterator = appInfoProperties.iterator();
	    while ( valueIterator.hasNext() )
	    {
		String keyValue = valueIterator.next().getStringValue();
		String tokens[] = keyValue.split("=");
		// Entries without exactly one "=" are dropped here. They appear neither as options nor in
		// the text field.
		if (tokens.length != 2) 
		{
		    continue;
		}

		String property = tokens[0].trim();
		String value = tokens[1].trim();

		// skip hidden properties
		if ( !hideProperty(property) )
		{ 
		    if (property.equals(STR_BUTYPE)) 
		    {
			// populate backup type field
			displayBackupType(value);
		    }
		    else if (property.equals(STR_HIST)) 
		    {
			// populate hist option
			if (value.toUpperCase().equals(Y_YES) || value.toUpperCase().equals(YES_YES)) 
			{
			    options.add(NetWorkerConstants.GTV_HIST);
			}
		    }
		    else if (property.equals(STR_UPDATE)) 
		    {
			// populate update option
			if (value.toUpperCase().equals(Y_YES) || value.toUpperCase().equals(YES_YES)) 
			{
			    options.add(NetWorkerConstants.GTV_UPDATE);
			}
		    }
		    else if (property.equals(STR_DIRECT)) 
		    {
			// populate direct option
			if (value.toUpperCase().equals(Y_YES) || value.toUpperCase().equals(YES_YES)) 
			{
			    options.add(NetWorkerConstants.GTV_DIRECT);
			}
		    }
		    else if (property.equals(STR_USE_TBB_IF_AVAILABLE)) 
		    {
			// populate useTBB option
			if (value.toUpperCase().equals(Y_YES) || value.toUpperCase().equals(YES_YES)) 
			{
			    options.add(NetWorkerConstants.GTV_USE_TBB);
			}
		    }
		    else 
		    {
			// build application info properties list to show in html report
			builder.append(keyValue).append(NEWLINE);
		    }
		}
	    } 
	}

	displayAppInfoOptions(options);
	displayAppInfoProperties(builder.toString()); 
    }

    // Return true if specified property should be hidden from UI.
    // The checkpoint interval and stale age properties are hidden.
    //
    protected boolean hideProperty(String property) 
    {
	boolean hide = false;
	// These two names match the keys written from the checkpoint controls in
	// getApplicationInformationProperties.
	if ( property.equals("CHECKPOINT_INTERVAL_IN_BYTES") )
	{
	    hide = true;
	}
	else if ( property.equals("RESTART_CONTEXT_STALE_AGE_IN_SECONDS") )
	{
	    hide = true;
	}
	return hide;
    }

    // This method returns the backup type selected.
    //
    protected String getBackupType() 
    {
	String backupType = getText("ndmp backup type", "wizard_base.ndmp backup type");
	return backupType;
    }

    // This method returns the array name 
    //
    private String getArrayName() 
    {
	String arrayName = getText("ndmp array name", "wizard_base.ndmp array name");
	return arrayName;
    }

    // This method returns list of application information properties  
    //
    protected List<String> getApplicationInformationProperties() 
    {
	StringBuilder builder = new StringBuilder();

	// start filling in application information value with hidden settings
	String appInfoProperties = getAppInfoProperties();
	// The free-form text field comes first. Empty lines from it, or from the trailing newline, are
	// dropped at the filter below.
	if ( ! appInfoProperties.isEmpty() )
	{
	    builder.append(appInfoProperties).append(NEWLINE);
	}

	populateAppInfoOptions(builder);	

	// BUTYPE is always written, even when the backup type is empty. isValidPage keeps NEXT
	// disabled in that case.
	builder.append(STR_BUTYPE).append(EQUALS).append(getBackupType()).append(NEWLINE);

	// if server supports checkpoint restart and it is enabled, add to application information
	//
	if ( configWizard.isCheckpointRestartSupported() )
	{
	    GtValue val = configWizard.getPanel().getValueForAttrInPanel("wizard_base.Checkpoint enabled", 
	    		"Checkpoint enabled"); 
	    if ( val.getBooleanValue() )
	    {
		val = configWizard.getPanel().getValueForAttrInPanel("wizard_base.NDMP Checkpoint granularity", 
			"NDMP Checkpoint granularity"); 
		// The granularity integer is followed directly by the multiplier text, with no separator.
		// With "Bytes" nothing is appended, so granularity 64 gives
		// "CHECKPOINT_INTERVAL_IN_BYTES=64".
		builder.append("CHECKPOINT_INTERVAL_IN_BYTES").append(EQUALS).append(val.getIntValue());
		val = configWizard.getPanel().getValueForAttrInPanel("wizard_base.NDMP Checkpoint granularity multiplier",
			"NDMP Checkpoint granularity multiplier"); 
		if ( val.getStringValue().equals("Bytes"))
		{
		    builder.append(NEWLINE);
		}
		else
		{
		    builder.append(val.getStringValue()).append(NEWLINE);
		}
		val = configWizard.getPanel().getValueForAttrInPanel("wizard_base.NDMP Checkpoint stale age",
			"NDMP Checkpoint stale age"); 
		builder.append("RESTART_CONTEXT_STALE_AGE_IN_SECONDS").append(EQUALS).append(val.getIntValue()).append(NEWLINE);
	    }
	}

	// Splitting on NEWLINE and dropping empty entries removes blank lines and the trailing
	// newline.
	String[] infoProperties = builder.toString().split(NEWLINE);
	List<String> list = new ArrayList<String>();
	for ( String property : infoProperties )
	{
	    if ( ! property.isEmpty() )
	    {
		list.add(property);
	    }
	}
	// The result is sorted alphabetically, so the output order does not depend on build order. For
	// example, "HIST=Y", "BUTYPE=x" and "DIRECT=N" come out as BUTYPE, DIRECT, HIST.
	Collections.sort(list);

	return list;
    }
   
    private void populateAppInfoOptions(StringBuilder builder)
    {	
	GtValueList valueList = getSelectedAppInfoOptions();
	if (valueList.contains(VALUE_HIST)) 
	{
	    // Each option is always written explicitly as =Y or =N, so an unchecked option is stored
	    // as "=N" rather than left out.
	    builder.append(STR_HIST).append(EQUALS_YES).append(NEWLINE);
	} 
	else 
	{
	    builder.append(STR_HIST).append(EQUALS_NO).append(NEWLINE);
	}

	if (valueList.contains(VALUE_UPDATE)) 
	{
	    builder.append(STR_UPDATE).append(EQUALS_YES).append(NEWLINE);
	} 
	else 
	{
	    builder.append(STR_UPDATE).append(EQUALS_NO).append(NEWLINE);
	}

	if (valueList.contains(VALUE_DIRECT)) 
	{
	    builder.append(STR_DIRECT).append(EQUALS_YES).append(NEWLINE);
	} 
	else 
	{
	    builder.append(STR_DIRECT).append(EQUALS_NO).append(NEWLINE);
	}

	if (valueList.contains(VALUE_USE_TBB)) 
	{
	    builder.append(STR_USE_TBB_IF_AVAILABLE).append(EQUALS_YES).append(NEWLINE);

	    // If the backup type does not support TBB, ATTEMPT_TBB is added as well.
	    //
	    boolean isTBBSupported = isTBBSupported(getBackupType());
	    if ( ! isTBBSupported ) 
	    {
		// ATTEMPT_TBB=Y is added only when TBB was selected but the current backup type does not
		// support it.
		builder.append(STR_ATTEMPT_TBB).append(EQUALS_YES).append(NEWLINE);
	    }
	} 
	else 
	{
	    builder.append(STR_USE_TBB_IF_AVAILABLE).append(EQUALS_NO).append(NEWLINE);
	}
    }

    // This method returns vendor information in a string format 
    // i.e.name1=value1\nname2=value2   
    //
    private String getVendorInfo()
    {
	return vendorInformation;	
    }
    
    private String getBackupCommand() 
    {
	// This builds the form "nsrndmp_save -T <backup type>". An empty type still yields
	// "nsrndmp_save -T ".
	StringBuilder builder = new StringBuilder("nsrndmp_save");
	builder.append(BACKUPTYPE_OPTION).append(getBackupType());
	
	return builder.toString();
    }

    protected void displayAppInfoOptions(List<String> options)
    {
	GtAttrList al = new GtAttrList();
	GtAttr attr = new GtAttr("ndmp app info options", 6);
	for (String option : options) 
	{
	    attr.addValue(new GtValue(option));
	}
	al.addAttr(attr);
	// Values are wrapped in a "wizard_base" attribute list. getText and getSelectedAppInfoOptions
	// unwrap that same shape.
	attr = new GtAttr("wizard_base", new GtValue(al));

	configWizard.getWizard().getPanel().setAttr("wizard_base.ndmp app info options", attr);
    }

    protected GtValueList getSelectedAppInfoOptions() 
    {
	GtAttr attr = null;
	GtAttrList attrList = null;
	GtValueList valueList = null;

	attr = configWizard.getWizard().getPanel().getAttr("wizard_base.ndmp app info options");
	// This expects the panel to already hold the "wizard_base.ndmp app info options" attribute
	// wrapped in an attribute list, as displayAppInfoOptions stores it.
	attrList = attr.getValueList().valueAt(0).getAttrListValue();
	attr = attrList.getAttr("ndmp app info options");
	valueList = attr.getValueList();
	if (valueList != null) 
	{
	    return valueList;
	}
	return new GtValueList();
    }

    // This method displays non-user configurable application information properties.
    //
    protected void displayAppInfoProperties(String contents)
    {
	displayText("ndmp app info", "wizard_base.ndmp app info", contents);
    }

    // This method returns the application information properties
    //
    protected String getAppInfoProperties()
    {
	return getText("ndmp app info", "wizard_base.ndmp app info");
    }

    // This method returns true if the data was modifed 
    //
    protected boolean isDataModified()
    {
	return isDataModified;
    }

    // This method checks if the given backup type supports TBB.
    //
    protected boolean isTBBSupported(String backupType)
    {
	boolean isSupported = false;
	
	// The CELERRA product is treated as supporting TBB for any backup type;
	// otherwise the backup type must list BASE_DATE.
	if ( productName.equals(CELERRA) )
	{
	    isSupported = true;
	}
	else
	{
            // The lookup works through GtValue equality, since the map keys are separate GtValue
            // objects. An unknown backup type is treated as not supporting TBB.
            GtValue key = new GtValue(backupType);
	    if ( backupTypeMap.containsKey(key) )
	    {
	        if ( backupTypeMap.get(key).contains(BASE_DATE) )
	        {
	            isSupported = true;
	        }
	    }
	}
	return isSupported;
    }

    // This method checks if the data specified on this page is valid.  
    // We will disable NEXT button if something is wrong.    
    //
    protected boolean isValidPage() 
    {
	// The page is valid only when a backup type is present.
	boolean isValid = !getBackupType().isEmpty(); 
	return isValid;
    }

    private String getText(String property, String component) 
    {
	// Returns "" when the component, property or value is absent, so callers can call isEmpty
	// without a null check.
	String text = "";
	GtAttr attr = configWizard.getWizard().getPanel().getAttr(component);
	if ( attr != null )
	{
	    attr = attr.getValueList().valueAt(0).getAttrListValue().getAttr(property);
	    if (attr != null) 
	    {
		GtValueList valueList = attr.getValueList();
		if ( valueList != null )
		{
		    GtValue gtValue = valueList.getFirstValue();
		    if ( gtValue != null)
		    {
			text = gtValue.getStringValue();
		    }
		}
	    }
	}
	return text;
    }

    protected void displayText(String property, String component, String text) 
    {
	GtValue value = null;
	if (text == null)
	{
	    value = new GtValue("");
	}
	else
	{
	    value = new GtValue(text);
	}

	GtAttr attr = new GtAttr(property, value);
	// The same wrapping is used here that getText reads back. A null text is stored as an empty
	// string.
	attr = new GtAttr("wizard_base", new GtValue(attr));
	configWizard.getWizard().getPanel().setAttr(component, attr);	
    }

    // This method checks if we should enable NEXT button. 
    //
    protected void checkPageValidity() 
    {
	if ( isValidPage() )
	{
	    configWizard.getWizard().enableWizardButton(GwtWizard.NEXT_BUTTON); 
	}
	else
	{
	    configWizard.getWizard().disableWizardButton(GwtWizard.NEXT_BUTTON); 
	    // The sidebar is cleared whenever the page becomes invalid, in addition to disabling NEXT.
	    configWizard.getWizard().clearSidebar();
	}
    }
}
