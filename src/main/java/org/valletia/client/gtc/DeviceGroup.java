package org.valletia.client.gtc;

/**
*** Define an individual device group
**/

public class DeviceGroup
{

    // ------------------------------------------------------------------------

    public static final String GroupID_all       = "all";

    public static final String GROUP_THIS        = "this";

    // ------------------------------------------------------------------------

    private String groupID      = ""; // Group ID
    private String groupName    = ""; // Group Name (description)

    // ------------------------------------------------------------------------

    /**
    *** Constructor
    *** @param groupID The Group ID
    *** @param groupName The Group Name (description)
    **/
    public DeviceGroup(String groupID, String groupName)
    {
        // A blank ID is logged and replaced by "?", so every group built from a blank ID equals
        // every other.
        this.groupID = StringTools.trim(groupID);
        if (!StringTools.isBlank(this.groupID)) {
            // ok
        } else {
            GTClient.PLog.e("GTC","[grp] Blank GroupID found!");
            this.groupID = "?";
        }
        // A blank name defaults to the bracketed ID, e.g. ID "fleet1" gives "[fleet1]". A
        // non-blank name is kept untrimmed.
        this.groupName = !StringTools.isBlank(groupName)? groupName : "["+this.groupID+"]";
    }

    // ------------------------------------------------------------------------

    /**
    *** Compares the specified object with this GroupID. The result is true if the GroupID
    *** matches
    *** @return True if the GroupID matches
    **/
    public boolean equals(Object other)
    {
        boolean rtn = false;
        if (other instanceof DeviceGroup) {
            DeviceGroup dg = (DeviceGroup)other;
            // Compares IDs only, case-sensitively; names are ignored.
            if (this.getGroupID().equals(dg.getGroupID())) {
                rtn = true;
            }
        }
        return rtn;
    }

    /**
    *** Returns the hash code of the GroupID, so that equal groups hash alike
    **/
    public int hashCode()
    {
        return this.getGroupID().hashCode();
    }

    /**
    *** Gets the Group ID
    *** @return The Group ID
    **/
    public String getGroupID()
    {
        return this.groupID;
    }

    /**
    *** Gets the Group Name
    *** @return The Group Name
    **/
    public String getGroupName()
    {
        return this.groupName;
    }

    // ------------------------------------------------------------------------

    public String toString()
    {
        return "DeviceGroup: " + this.getGroupID() + " - " + this.getGroupName();
    }

}
