/*
 * Contract that the volume actions cast the selected navigation node to, giving server, volume
 * name, id, mode and recycle data, a multi-select check and a display refresh.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gwt.api.BasicAction;

public interface VolumeOperations {

    public String getServerName();

    public String getVolumeNameFromSelVolume();

    public byte [] getVolumeIDFromSelVolume();

    public boolean getVolumeRecycFromSelVolume();

    public String getVolumeModeFromSelVolume();

    public boolean isVolumeScanNeededFromSelVolume();

    public String getVolumeLocFromSelVolume();

    public void checkMultiSelect()
        throws BasicAction.UnsupportedSelectionException;

    public void displayObject();
}
