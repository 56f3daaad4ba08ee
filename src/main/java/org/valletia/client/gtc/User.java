/*
 * Holds one user's session profile: account and user IDs with their display names, the time zone,
 * integer unit and format codes, the device groups and device list, and a set of status codes.
 * Most setters store the value or reference exactly as given. The status codes are the exception:
 * they pass through the client singleton's settings filter first. The has methods treat null and
 * empty the same way, and toString builds a multi-line text dump of most of these fields.
 */
package org.valletia.client.gtc;

import java.util.Vector;

public class User {
    
    // ------------------------------------------------------------------------
    
    private String                  accountID       = null;
    private String                  accountName     = null;
    private String                  userID          = null;
    private String                  userName        = null;
    private String                  timeZone        = null;
    /**
     * The unit and format codes start at 0 until a setter runs, and the class stores whatever int
     * it is given without any range check.
     */
    private int                     speedUnits      = 0;
    private int                     distUnits       = 0;
    private int                     latLonFmt       = 0;
    private Vector<DeviceGroup>     devGroups       = null;
    /**
     * The wildcard type lets a Vector of any DeviceName subtype be stored, but readers can only
     * treat its elements as DeviceName.
     */
    private Vector<? extends DeviceName> devList    = null;
    /**
     * Holds the filtered result from setImpromptuStatusCodes, not necessarily the array the caller
     * passed in.
     */
    private StatusCodes.Code[]      iscList         = null;
    
    public User() {
    }
    
    // ------------------------------------------------------------------------
    
    public String getAccountID() {
        return this.accountID;
    }
    
    public String getAccountName() {
        return this.accountName;
    }
    
    /**
     * Returns the stored reference, so a caller's later changes to the Vector show up here, and
     * the result may be null.
     */
    public Vector<DeviceGroup> getDeviceGroups() {
        return this.devGroups;
    }
    
    public Vector<? extends DeviceName> getDeviceList() {
        return this.devList;
    }
    
    public int getDistanceUnits() {
        return this.distUnits;
    }
    
    public StatusCodes.Code[] getImpromptuStatusCodes() {
        return this.iscList;
    }
    
    public int getLatLonFormat() {
        return this.latLonFmt;
    }
    
    public int getSpeedUnits() {
        return this.speedUnits;
    }
    
    public String getTimeZone() {
        return this.timeZone;
    }
    
    public String getUserID() {
        return this.userID;
    }
    
    public String getUserName() {
        return this.userName;
    }
    
    // ----------------------
    
    public boolean hasDeviceGroups() {
        // Both null and empty give false, so callers can check this instead of null-checking
        // before iterating.
        return (this.devGroups != null) && (this.devGroups.size() > 0);
    }
    
    public boolean hasDeviceList() {
        return (this.devList != null) && (this.devList.size() > 0);
    }
    
    public boolean hasImpromptuStatusCodes() {
        return (this.iscList != null) && (this.iscList.length > 0);
    }
    
    // ----------------------
    
    public void setAccountID(String acctId, String acctName) {
        // The ID and name are always replaced together, so a call that passes null for the name
        // clears a name set earlier.
        this.accountID   = acctId;
        this.accountName = acctName;
    }
    
    public void setDeviceGroups(Vector<DeviceGroup> dgl) {
        this.devGroups = dgl;
    }
    
    public void setDeviceList(Vector<? extends DeviceName> dl) {
        this.devList = dl;
    }
    
    public void setDistanceUnits(int distUnits) {
        this.distUnits = distUnits;
    }
    
    public void setImpromptuStatusCodes(StatusCodes.Code[] codes) {
        // Needs the GTClient singleton and its settings to be available when this runs, and the
        // filter decides which codes are kept.
        GTClient gtc = GTClient.getInstance();
        this.iscList = gtc.getSettings().filterImpromptuStatusCodes(codes);
    }
    
    public void setLatLonFormat(int ll) {
        this.latLonFmt = ll;
    }
    
    public void setSpeedUnits(int speedUnits) {
        this.speedUnits = speedUnits;
    }
    
    public void setTimeZone(String tz) {
        this.timeZone = tz;
    }
    
    public void setUserID(String userId, String userName) {
        this.userID   = userId;
        this.userName = userName;
    }

    // ------------------------------------------------------------------------
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A null field is appended as the text "null" rather than failing.
        sb.append("Account       : ").append(this.getAccountID()).append(" - ").append(this.getAccountName()).append("\n");
        sb.append("User          : ").append(this.getUserID()).append(" - ").append(this.getUserName()).append("\n");
        sb.append("TimeZone      : ").append(this.getTimeZone()).append("\n");
        sb.append("SpeedUnits    : ").append(this.getSpeedUnits()).append("\n");
        sb.append("DistanceUnits : ").append(this.getDistanceUnits()).append("\n");
        sb.append("LatLonFormat  : ").append(this.getLatLonFormat()).append("\n");
        Vector<DeviceGroup> dgv = this.getDeviceGroups();
        // Groups are listed whenever the Vector is non-null, so an empty Vector still prints the
        // header with no entries.
        if (dgv != null) {
            sb.append("DeviceGroups  : \n");
            for (DeviceGroup g : dgv) {
                String groupID   = g.getGroupID();
                String groupName = g.getGroupName();
                sb.append("   ").append(groupID).append(" - ").append(groupName).append("\n");
            }
        }
        // Unlike device groups, codes are printed only when the array is non-empty, and the device
        // list is left out of the dump.
        StatusCodes.Code iscList[] = this.getImpromptuStatusCodes();
        if ((iscList != null) && (iscList.length > 0)) {
            sb.append("ImpromptuStatusCodes: \n");
            for (StatusCodes.Code isc : iscList) {
                int stCode            = isc.getCode();
                String stCodeDesc     = isc.getDescription();
                sb.append("   0x").append(StringTools.toHexString(stCode,16)).append(" - ").append(stCodeDesc).append("\n");
            }
        }
        return sb.toString();
    }
    
    // ------------------------------------------------------------------------

}
