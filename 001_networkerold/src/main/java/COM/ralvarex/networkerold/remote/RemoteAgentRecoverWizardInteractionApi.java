/*
 * Declares the recover-specific calls a recover wizard makes on top of the general wizard
 * interface it extends: it can toggle the close button, ask whether it is creating or modifying,
 * read its initial values and its wizard attributes, and query backups and the media database over
 * a time range.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public interface RemoteAgentRecoverWizardInteractionApi extends RemoteAgentWizardInteractionApi {

    public abstract void enableDisableCloseButton( boolean enable );

    public abstract GtAttrList  getRecoverInitialValues();
    
    public abstract boolean     isCreate();

    public abstract boolean     isModify();

    public abstract boolean     isPowersnapClient();

    public abstract GtObject    getRecoverResourceMeta();

    /**
     * Returns one value for the named attribute; use getWizardAttrValueList below when the
     * attribute can hold several.
     */
    public abstract GtValue     getWizardAttrValue (String attr);

    public abstract GtValueList getWizardAttrValueList (String attr);

    /**
     * Both bounds are passed as plain longs and failures surface as a checked Exception, so
     * callers must handle it.
     */
    public abstract GtObjectList getBackupsOverRange( String host,
                                                      long beginTime,
                                                      long endTime
                                                    ) throws Exception;

    /**
     * Answers for the given client host alone.
     */
    public abstract boolean     isUnsupportedSaveset( String clientHost );

    /**
     * Same range pair as getBackupsOverRange, keyed by the client name.
     */
    public abstract GtObjectList queryMediaDatabase( String client,
                                                     long   beginTime,
                                                     long   endTime
                                                    ) throws Exception;

    /**
     * Returns the server name as a String.
     */
    public abstract String      getCurrentServer();

}
