/*
 * Builds GtAttrList metadata that describes how a panel and its controls are displayed. A
 * MetaHelper owns one attribute list, m_meta. The static factories fill it for a whole table or
 * wizard panel or for one control type, and callers extend it with addAttr, setPos and
 * addComponent. getDispDesc wraps the list as "display_desc" holding "attribute_display" inside a
 * GtObject, and getCompAttrDesc exposes the collected components as an "attr_desc" attribute. The
 * table and wizard factories reject null or empty inputs with IllegalArgumentException.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.ArrayList;
import java.util.ListIterator;

public class MetaHelper
{

    /**
     * Created empty by the no-argument constructor; getMeta returns this same list, so changes
     * made through it appear in later descriptions.
     */
    protected GtAttrList m_meta;
    /**
     * Columns whose name starts with this prefix still get component metadata but are left out of
     * the visible "columns" list.
     */
    public static final String HIDDEN_COL = "hidden_column"; // NOI18N


    /*
      * The columns are identified by displayed name in the
      * table.
      */
    public static MetaHelper getTableHelper(GtAttrList p_attrs,
                                            final ArrayList p_columnNames,
                                            final ArrayList p_columnMeta)
    {
        // Both lists must be non-empty, and metadata is paired with names by position: fewer
        // metadata entries than names throws, and extra ones are ignored. Example: names [Name,
        // hidden_column_id] with two metadata lists give "columns" = [Name] but two components.
        MetaHelper l_hlp = new MetaHelper();
        if( p_columnNames != null && !p_columnNames.isEmpty() &&
            p_columnMeta != null && !p_columnMeta.isEmpty() ) {            
            // table display
            GtAttrList l_tblDispList = new GtAttrList();
            l_tblDispList.addAttr(GtAttr.createSimple(
                                      "type", 
                                      "list"));
            l_tblDispList.addAttr(GtAttr.createSimple(
                                      "control", 
                                      "Table"));
                     
            // copy table style attrs
            {
                // Caller-supplied table style attributes follow "type" and "control" in the
                // display list; p_attrs must not be null.
                ListIterator l_attrs = p_attrs.listIterator();
                while(l_attrs.hasNext()) {
                    GtAttr l_attr = (GtAttr)l_attrs.next();
                    l_tblDispList.addAttr(l_attr);
                }
            }

            // add columns
            GtAttr l_columnNames = 
                new GtAttr("columns");                           
            ListIterator l_nameIter = p_columnNames.listIterator();
            while(l_nameIter.hasNext()) {
                String l_colname = (String)l_nameIter.next();
                if( !l_colname.startsWith(HIDDEN_COL) ) {
                    l_columnNames.addValue(new GtValue(l_colname));
                }                
            }
            l_tblDispList.addAttr(l_columnNames);

            GtAttr l_tblDisp = 
                new GtAttr("table_display");
            l_tblDisp.addValue(new GtValue(l_tblDispList));
            l_hlp.m_meta.addAttr(l_tblDisp);                       
            
            // create the component attributes
            ListIterator l_metaIter = p_columnMeta.listIterator();
            l_nameIter = p_columnNames.listIterator();
            while(l_nameIter.hasNext()) {
                // Checked before consuming a name, so the message names the first column that has
                // no metadata.
                if( !l_metaIter.hasNext() ) {
                    throw new IllegalArgumentException(
                        "No metadata for the column called " +
                        (String)l_nameIter.next());
                }
                l_hlp.addComponent((String) l_nameIter.next(), 
                                   (GtAttrList)l_metaIter.next());
            }
        } else {
            throw new IllegalArgumentException(
            "List of columns and list of column names must not be empty");
        }
        return l_hlp;
    }

    /**
     * Cards and comments are paired by position into the parallel "card_names" and "card_comments"
     * attributes. Fewer comments than cards throws, extra comments are ignored, and panel_type
     * must also be non-null.
     */
    public static MetaHelper getWizardHelper(final String p_panelType,
                                             final ArrayList p_cardNames,
                                             final ArrayList p_cardComments)
        throws IllegalArgumentException
    {
        MetaHelper l_hlp = new MetaHelper();
                    
        if(p_panelType != null &&
           p_cardNames != null && !p_cardNames.isEmpty() &&
           p_cardComments != null && !p_cardComments.isEmpty() )
            {
                l_hlp.m_meta.addAttr(GtAttr.createSimple("panel_type", 
                                                         p_panelType));
                GtAttr l_cardNames = new GtAttr("card_names");                           
                GtAttr l_cardComments = new GtAttr("card_comments");                           
                ListIterator l_cardIter = p_cardNames.listIterator();
                ListIterator l_commentIter = p_cardComments.listIterator();
                while(l_cardIter.hasNext()) {
                    if( !l_commentIter.hasNext() ) {
                        throw new IllegalArgumentException(
                                                           "No comment for card called " +
                                                           (String)l_cardIter.next());
                    }
                    l_cardNames.addValue(new GtValue((String)l_cardIter.next()));
                    l_cardComments.addValue(new GtValue((String)l_commentIter.next()));
                }
                l_hlp.m_meta.addAttr(l_cardNames);
                l_hlp.m_meta.addAttr(l_cardComments);
            }
        else {
            throw new IllegalArgumentException(
                                               "Parameter must not be null or empty");
        }
        return l_hlp;
    }



    /**
     * Builds a new wrapper around the current m_meta on every call, nesting it as display_desc →
     * attribute_display.
     */
    public GtObject getDispDesc()  {
        GtAttr l_attrDisp = new GtAttr("attribute_display", new GtValue(m_meta));
        GtAttrList al = new GtAttrList();
        al.addAttr(l_attrDisp);
        GtAttr l_dispDesc = new GtAttr("display_desc", new GtValue(al));
        GtObject l_desc = new GtObject();
        l_desc.addAttr(l_dispDesc);
        return l_desc;
    } 

    /**
     * Each control factory starts from the one-argument constructor, which sets "type", and then
     * adds a "control" or "ornament" plus any label or domain. This one also sets the
     * "keypress_events" flag.
     */
    public static MetaHelper getEditableListHlp() {
        MetaHelper l_hlp = new MetaHelper("string");
        l_hlp.addAttr(GtAttr.createSimple("control", 
                                          "EditableList"));
        l_hlp.addAttr(GtAttr.createSimple("flags",
                                          "keypress_events"));
        return l_hlp;
    }

    public static MetaHelper getComboBoxHlp() {
        MetaHelper l_hlp = new MetaHelper("string");
        l_hlp.addAttr(GtAttr.createSimple("control", 
                                          "ComboBox")); 
        return l_hlp;
    }
    
    public static MetaHelper getCheckBoxHlp() {
        MetaHelper l_hlp = new MetaHelper("boolean");
        l_hlp.addAttr(GtAttr.createSimple("control", 
                                          "CheckBox")); 
        return l_hlp;
    }

    public static MetaHelper getSingleTxtHlp() {
        MetaHelper l_hlp = new MetaHelper("string");
        l_hlp.addAttr(GtAttr.createSimple("control", 
                                          "SingleText")); 
        return l_hlp;
    }

    public static MetaHelper getPsswdCtrlHlp(String p_label) {
        MetaHelper l_hlp = new MetaHelper("string");
        l_hlp.addAttr(GtAttr.createSimple("display_name", p_label));
        l_hlp.addAttr(GtAttr.createSimple("control", 
                                          "PasswordText"));
        return l_hlp;
    }

    /**
     * Uses "ornament" rather than "control" for the button and labels it through "display_name".
     */
    public static MetaHelper getButtonHlp(String p_label) {
        MetaHelper l_hlp = new MetaHelper("string");  
        l_hlp.addAttr(GtAttr.createSimple("display_name", p_label));
        l_hlp.addAttr(GtAttr.createSimple("ornament", 
                                          "Button"));
        return l_hlp;
    }

    /**
     * The supplied value list becomes the "domain" attribute, giving the radio button its choices.
     */
    public static MetaHelper getRadioButtonHlp(GtValueList vl) {
        MetaHelper l_hlp = new MetaHelper("string");   
        l_hlp.addAttr(GtAttr.createSimple("control", 
                                          "RadioButton"));   
        GtAttr domain = new GtAttr("domain");
        domain.addValueList(vl);
        l_hlp.addAttr(domain);
        return l_hlp;
    }

    
    public MetaHelper() {
        m_meta = new GtAttrList();
    }

    /**
     * Runs the no-argument constructor first so m_meta exists before "type" is added.
     */
    public MetaHelper(String p_type) {
        this();
        m_meta.addAttr(GtAttr.createSimple("type", 
                                           p_type));
    }

    /**
     * Stores the coordinates as two separate integer-valued attributes, "xPos" and "yPos".
     */
    public void setPos(int p_xpos, int p_ypos) {
        GtAttr l_xpos = new GtAttr("xPos");
        l_xpos.addValue(new GtValue(p_xpos));
        m_meta.addAttr(l_xpos); 

        GtAttr l_ypos = new GtAttr("yPos");
        l_ypos.addValue(new GtValue(p_ypos));
        m_meta.addAttr(l_ypos);        
    }

    public GtAttrList getMeta() {
        return m_meta;
    }

    public void addAttr(GtAttr p_attr) {
        m_meta.addAttr(p_attr);
    }

    /**
     * Takes the attribute list from the first value of any existing "components" attribute, or
     * starts a new one, and appends an entry named p_name holding p_meta. The list is then wrapped
     * in a new "components" attribute and added to m_meta.
     */
    public void addComponent(final String p_name, 
                             final GtAttrList p_meta) {   
        GtAttr l_cmpTemp = null;
        GtAttrList l_components;
        if( (l_cmpTemp = m_meta.findAttr("components")) == null ) {
            l_components = new GtAttrList();
        } else {
            l_components = l_cmpTemp.getValueList().getFirstValue().getAttrListValue();
        }

        GtAttr l_paramTemp = new GtAttr(p_name);
        l_paramTemp.addValue(new GtValue(p_meta));
        l_components.addAttr(l_paramTemp);
        
        l_cmpTemp = new GtAttr("components");
        l_cmpTemp.addValue(new GtValue(l_components));
        m_meta.addAttr(l_cmpTemp); 
    }

    /**
     * Returns null until addComponent has been called; otherwise returns an "attr_desc" attribute
     * wrapping the components list.
     */
    public GtAttr getCompAttrDesc() {
        GtAttr at = new GtAttr("attr_desc");
        final GtAttr null_attr = null;
        GtAttr l_cmpTemp = null;
        if( (l_cmpTemp = m_meta.findAttr("components")) == null ) {
            return null_attr;
        }
        GtAttrList l_components = l_cmpTemp.getValueList().getFirstValue().getAttrListValue(); 
        at.addValue(new GtValue(l_components));
        return at;
    }

}
