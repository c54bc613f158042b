package com.bralevio.api.stream;

import java.util.List;

/**
 * This class holds information about an I/O device and its stream formats.
 */
public class DeviceInfo {
    private static final String NAME_DESKTOP_IMAGE; 
    private static final String NAME_EXTERNAL_SOURCE;
    private static final String NAME_EXTERNAL_CONNECTOR;
    
    /**
     * The name entries for virtual nodes.
     */
    private static final String[][] NAME_ENTRIES;

    private static final String STR_TO_STRING = "%s (%s %s)"; //$NON-NLS-1$

    static {
        NAME_DESKTOP_IMAGE = Messages.getString("DeviceInfo.0"); //$NON-NLS-1$
        NAME_EXTERNAL_SOURCE = Messages.getString("DeviceInfo.1"); //$NON-NLS-1$
        NAME_EXTERNAL_CONNECTOR = Messages.getString("DeviceInfo.2"); //$NON-NLS-1$
        // Left entries are the internal names matched against ioName; right entries are the
        // localized names, loaded once when the class initializes.
        NAME_ENTRIES = new String[][] { { "MF Desktop Image", NAME_DESKTOP_IMAGE }, //$NON-NLS-1$
                        { "MF External Source", NAME_EXTERNAL_SOURCE }, //$NON-NLS-1$
                        { "MF External Connector", NAME_EXTERNAL_CONNECTOR } }; //$NON-NLS-1$
    }

    private IoType ioType = null;
    private String ioName = null;
    private String vendorName = null;
    private String modelName = null;
    private String deviceId = null;
    private List<StreamFormat> lsInFmt = null;  
    private List<StreamFormat> lsOutFmt = null;

    /**
     * Instantiate a new device i/o information.
     *
     * @param ioName the i/o name
     * @param vendorName the vendor name
     * @param modelName the model name
     * @param deviceId the device id
     */
    public DeviceInfo(String ioName, String vendorName, String modelName, String deviceId) {
        // Constructors without an i/o type use DEVICE.
        this(IoType.DEVICE,ioName, vendorName, modelName, deviceId);
    }
    
    /**
     * Instantiate a new I/O device information.
     *
     * @param ioName the i/o name
     */
    public DeviceInfo(String ioName) {
        this(IoType.DEVICE,ioName, null, null, null);
    }
    /**
     * Instantiate a new device i/o information.
     *
     * @param ioType the i/o type
     * @param ioName the i/o name
     */
    public DeviceInfo(IoType ioType, String ioName) {
        this(ioType,ioName, null, null, null);
    }
 
 
    /**
     * Instantiate a new I/O device information.
     *
     * @param ioType the i/o type
     * @param ioName the i/o name
     * @param vendorName the vendor name
     * @param modelName the model name
     * @param deviceId the device id
     */
    public DeviceInfo(IoType ioType, String ioName, String vendorName, String modelName, String deviceId) {
    	this.ioType = ioType;
        this.ioName = validString(ioName);
        this.vendorName = validString(vendorName);
        this.modelName = validString(modelName);
        this.deviceId = validString(deviceId);
    }
    
    /**
     * Instantiate a new I/O device information as a copy of another.
     *
     * @param devInf the device information to copy
     */
    public DeviceInfo(DeviceInfo devInf) {
        // Copies only the type, names and id; the copy starts with null format lists.
        this(devInf.getIoType(),devInf.getIoName(), devInf.getVendorName(), devInf.getModelName(), devInf.getDeviceId());
    }

    /**
     * Gets the connector type
     *
     * @return the i/o type
     */
    public IoType getIoType() {
        return this.ioType;
    }

    
    /**
     * Gets the i/o name.
     *
     * @return the i/o name
     */
    public String getIoName() {
        return this.ioName;
    }
    
    /**
     * Gets the readable name.
     *
     * @return the readable name
     */
    public String getReadableName() {
        // Maps the fixed virtual-node names to their localized text by exact match; any other
        // name, including null, is returned as is.
        String devName = this.ioName;
        for (int i = 0; i < NAME_ENTRIES.length; i++) {
            if (NAME_ENTRIES[i][0].equals(devName)) {
                devName = NAME_ENTRIES[i][1];
                break;
            }
        }
        return devName;
    }

    /**
     * Gets the vendor name.
     *
     * @return the vendor name
     */
    public String getVendorName() {
        return this.vendorName;
    }
    
    /**
     * Gets the model name.
     *
     * @return the model name
     */
    public String getModelName() {
        return this.modelName;
    }
    
    /**
     * Gets the device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return this.deviceId;
    }
    
    /**
     * Gets the input node format list.
     *
     * @return the format list
     */
    public List<StreamFormat> getInputFormatList() {
        // Returns the stored list itself, so changes made by the caller show in this object.
        return this.lsInFmt;
    }

    /**
     * Gets the output node format list.
     *
     * @return the format list
     */
    public List<StreamFormat> getOutputFormatList() {
        return this.lsOutFmt;
    }
    
    /**
     * Gets the default output node format.
     *
     * @return the default output node format
     */
    public StreamFormat getDefaultOutputFormat() {
    	// lsOutFmt is null until setOutputFormatList is called.
    	StreamFormat prefFmt = StreamFormat.getPreferredFormat(lsOutFmt);	
    	return prefFmt;
    }
    
    /**
     * Sets the input node format list.
     *
     * @param lsInFmt the new format list
     */
    public void setInputFormatList(List<StreamFormat> lsInFmt) {
    	// Stores the caller's list without copying it.
    	this.lsInFmt = lsInFmt;
    }

    /**
     * Sets the output node format list.
     *
     * @param lsOutFmt the new format list
     */
    public void setOutputFormatList(List<StreamFormat> lsOutFmt) {
    	this.lsOutFmt = lsOutFmt;
    }

    /**
     * Returns the string. It may be overridden.
     *
     * @return the string
     */
    @Override
    public String toString() {
        String devName = getReadableName();
        if (vendorName != null) {
            // Vendor and model are shown only when a vendor name exists; a null model then prints
            // as "null".
            devName = String.format(STR_TO_STRING, devName, vendorName, modelName);
        }
        return devName;
    }
    
    /**
     * Converts the string "(null)" into null.
     *
     * @param str the str
     * @return the valid string
     */
    private String validString(String str) {
        String valid = str;
        // Only the exact text "(null)" becomes null; empty and other strings are kept unchanged.
        if (str != null && str.equals("(null)")) { //$NON-NLS-1$
            valid = null;
        }
        return valid;
    }
}
