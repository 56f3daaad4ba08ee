package org.valletia.client.gtc;

/**
*** Define an individual tracked device (lite)
**/

public class DeviceName
{
    
    // ------------------------------------------------------------------------

    private String deviceID     = "";
    private String deviceName   = "";
    private String shortName    = "";
    private String uniqueID     = "";

    // ------------------------------------------------------------------------

    /**
    *** Constructor
    *** @param id The device ID
    **/
    public DeviceName(String id)
    {
        // The ID is trimmed and has no setter, so it stays fixed for the object's life.
        this.deviceID = StringTools.trim(id);
    }

    // ------------------------------------------------------------------------

    /**
    *** Compares the specified object with this DeviceID. The result is true if the DeviceID
    *** is equals
    *** @return True if the DeviceID is equals
    **/
    public boolean equals(Object other)
    {
        boolean rtn = false;
        // With instanceof, a Device and a DeviceName with the same ID compare equal in either
        // direction. Name, short name and unique ID are ignored, and the ID match is
        // case-sensitive.
        if (other instanceof DeviceName) {
            DeviceName dl = (DeviceName)other;
            if (this.getDeviceID().equals(dl.getDeviceID())) {
                rtn = true;
            }
        }
        return rtn;
    }

    /**
    *** Returns the hash code of the DeviceID, so that equal devices hash alike
    **/
    public int hashCode()
    {
        return this.getDeviceID().hashCode();
    }

    /**
    *** Gets the device ID
    *** @return The device ID
    **/
    public String getDeviceID()
    {
        return this.deviceID;
    }

    /**
    *** Gets the device Name or description
    *** @return The device Name or description
    **/
    public String getDeviceName()
    {
        return this.deviceName;
    }

    /**
    *** Gets the device short-name
    *** @return The device short-name
    **/
    public String getShortName()
    {
        return this.shortName;
    }

    /**
    *** Gets the device unique ID
    *** @return The device unique ID
    **/
    public String getUniqueID()
    {
        return this.uniqueID;
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the device Name or description
    **/
    public void setDeviceName(String name)
    {
        this.deviceName = StringTools.trim(name);
    }

    /**
    *** Sets the device short-name
    *** @param sn The device short-name
    **/
    public void setShortName(String sn)
    {
        this.shortName = StringTools.trim(sn);
    }

    /**
    *** Sets the device unique ID
    *** @param uid The device unique ID
    **/
    public void setUniqueID(String uid)
    {
        // The unique ID takes no part in equals or toString.
        this.uniqueID = StringTools.trim(uid);
    }

    // ------------------------------------------------------------------------

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ID=").append(this.getDeviceID()).append(" ");
        sb.append("desc=").append(this.getDeviceName()).append(" ");
        sb.append("name=").append(this.getShortName());
        return sb.toString();
    }

    // ------------------------------------------------------------------------
    
}
