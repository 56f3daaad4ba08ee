package org.valletia.client.gtc;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public abstract class ObdElm327
    implements GeoPoint.CustomFieldHandler
{

    // ----------------------------------------------------------------------------
    
    /* AT commands (more completely described in ELM327 reference document) */
    /**
    **  ELM/AT command "ATI": Return Version string
    **/
    public  static final String     ATCMD_ELM_VERSION     = "ATI" ;
    
    /**
    **  ELM command "AT@1": Return Vendor string
    **/
    public  static final String     ATCMD_ELM_VENDOR      = "AT@1" ;
    
    /**
    **  ELM command "AT@2": Return identifier string
    **/
    public  static final String     ATCMD_ELM_CODE        = "AT@2" ;

    /**
    **  AT command: "ATE0": Turn Character Echo off (ELM command)
    **/
    public  static final String     ATCMD_ECHO_OFF        = "ATE0" ;
    
    /**
    **  AT command: "ATL0": Turn Linefeed off (ELM command)
    **/
    public  static final String     ATCMD_LINEFEED_OFF    = "ATL0" ;
    
    /**
    **  AT command: "ATS0": Turn Hex-Spaces off (ELM command)
    **/
    public  static final String     ATCMD_HEXSPACE_OFF    = "ATS0" ;
    
    /**
    **  AT command: "ATH0": Turn Headers off (ELM command)
    **/
    public  static final String     ATCMD_HEADERS         = "ATH0" ;

    /**
    **  AT command: "ATSP 0": Set protocol to automatic
    **/
    public  static final String     ATCMD_PROTOCOL_AUTO   = "ATSP 0" ;
    
    /**
    **  AT command: "ATZ": Send ELM/Reset
    **/
    public  static final String     ATCMD_RESET           = "ATZ" ;
    
    /**
    **  AT command: "ATRV": Return battery voltage
    **/
    public  static final String     ATCMD_BATTERY_VOLTS   = "ATRV" ;
    
    /**
    **  AT command: "ATDPN": Return current OBD protocol number
    **/
    public  static final String     ATCMD_ELM_PROTOCOL    = "ATDPN" ;
    
    /**
    **  AT command: "ATIGN": Return ignition value
    **/
    public  static final String     ATCMD_IGNITION        = "ATIGN" ;

    // ----------------------------------------------------------------------------
    /* AT responses */
    
    /**
    **  This is the expected response when a AT command is successful 
    **/
    public  static final String     RESP_OK                = "OK" ;
    
    /**
    **  This is response if the command is stopped or aborted
    **/
    public  static final String     RESP_STOPPED           = "STOPPED" ;
    
    /**
    **  No data found on bus
    **/
    public  static final String     RESP_NO_DATA           = "NO DATA" ;
    
    /**
    **  Unable to connect to Vehicle
    **/
    public  static final String     RESP_UNABLE_CONNECT    = "UNABLE TO CONNECT" ;
    
    /**
    **  Searching for a protocol
    **/
    public  static final String     RESP_SEARCHING_        = "SEARCHING" ;
        
    /**
    **  Return value of the "ATIGN" OBD command if the ignition is turned off
    **/
    public  static final String     RESP_OFF               = "OFF" ;
    
    /**
    **  Return value of the "ATIGN" OBD command if the ignition is turned on
    **/
    public  static final String     RESP_ON                = "ON" ;
    
    // ----------------------------------------------------------------------------

    public  static final boolean    INCLUDE_HEADERS        = false;
    
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    
    /**
    **  CMD_xxx: The following constants are used for selecting OBD values
    **/
    public static final int CMD_MIL                 = 0x101; // M01.PID.01: Monitor Status Since DTCs Cleared/Diagnostic Cache (US Emissions Standards Certification)
    public static final int CMD_ENGINE_LOAD         = 0x104; // M01.PID.04: Calculated engine load value
    public static final int CMD_COOLANT_TEMP        = 0x105; // M01.PID.05: Engine coolant temperature
    public static final int CMD_FUEL_PRESSURE       = 0x10A; // M01.PID.0A: Fuel pressure
    public static final int CMD_INTAKE_PRESSURE     = 0x10B; // M01.PID.0B: Intake manifold pressure
    public static final int CMD_RPM                 = 0x10C; // M01.PID.0C: Engine RPM
    public static final int CMD_SPEEDKPH            = 0x10D; // M01.PID.0D: Vehicle speed
    public static final int CMD_MAF                 = 0x110; // M01.PID.10: Mass Air Flow
    public static final int CMD_THROTTLE_POS        = 0x111; // M01.PID.11: Throttle Position
    public static final int CMD_INTAKE_TEMP         = 0x10F; // M01.PID.0F: Intake air temperature
    
    public static final int CMD_FUEL_LEVEL          = 0x12F; // M01.PID.2F: Fuel level
    public static final int CMD_ENGINE_ON_SEC       = 0x11F; // M01.PID.1F: One hour = 3600 seconds
    public static final int CMD_PTO                 = 0x11E; // M01.PID.1E: False=PTO off, True=PTO on
    public static final int CMD_ENGINE_HOURS        = 0x17F; // M01.PID.7F: One hour = 3600 seconds
    /**
     * Mode-only commands carry a low byte of 0x00, so 0x300 decodes to mode 0x03 with PID 0x00.
     */
    public static final int CMD_DTC_LIST            = 0x300; // M03: (get DTC's)
    public static final int CMD_DTC_RESET           = 0x400; // M04: (turn off MIL)
    public static final int CMD_OIL_TEMP            = 0x15C; // M01.PID.5C: (this should be used with caution)
    public static final int CMD_VIN                 = 0x902; // M09.PID.02: Vehicle Information number
    
    // ----------------------------------------------------------------------------
    /**
    **  Undefined constants
    **/
    public static final int    UNDEFINED_INT        = Integer.MIN_VALUE;
    
    public static final long   UNDEFINED_LONG       = Long.MIN_VALUE;
    
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one, so this
     * sentinel is greater than 0.0. Tests against it must use exact equality, and a real reading
     * of exactly this value would be taken as undefined.
     */
    public static final double UNDEFINED_DOUBLE     = Double.MIN_VALUE;
    
    /**
     * Format methods return this null when a value is missing, so callers must check for null.
     */
    public static final String UNDEFINED_STRING     = null;
    
    /**
     * Only the exact sentinel counts as invalid. Negative readings pass this check and are
     * filtered by the format methods instead.
     */
    public static final boolean IsValidValue(double v) {
        return (v != UNDEFINED_DOUBLE)? true : false;
    }
    
    public static final boolean IsValidValue(int v) {
        return (v != UNDEFINED_INT)? true : false;
    }
    
    public static final boolean IsValidValue(long v) {
        return (v != UNDEFINED_LONG)? true : false;
    }
    
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    private Object          runLock                 = new Object();
    /**
     * This stays null until a poll thread is assigned. stopOBD and joinThreads both check for null
     * before touching it.
     */
    private Thread          obdThread               = null;
    private boolean         stopped                 = false;
    /**
     * Null when no OBD field type is selected. setStoredType rebuilds it.
     */
    private Set<String>     obdDataTypes            = null;
    
    // ----------------------------------------------------------------------------
    
    private volatile String  elmVersion             = null; // ELM Version string
    private volatile String  elmVendor              = null; // ELM Vendor name
    private volatile String  elmCode                = null; // ELM Identifier
    private volatile boolean pidSupport_01[]        = null; // mode 01 PIDs supported
    private volatile boolean pidSupport_09[]        = null; // mode 09 PIDs supported
    /**
     * 0L means no update has been recorded, and clearObdData sets it back to that.
     */
    private volatile long    obdTimestamp           = 0L;   // time of last OBD update
    private volatile double  engineLoad             = UNDEFINED_DOUBLE;
    private volatile double  engineOnHours          = UNDEFINED_DOUBLE;
    private volatile double  coolantTempC           = UNDEFINED_DOUBLE;
    private volatile double  fuelPressure           = UNDEFINED_DOUBLE;
    private volatile double  intakePressure         = UNDEFINED_DOUBLE;
    private volatile double  intakeTempC            = UNDEFINED_DOUBLE;
    private volatile double  engineRPM              = UNDEFINED_DOUBLE;
    private volatile double  speedKPH               = UNDEFINED_DOUBLE;
    private volatile double  massAirFlow            = UNDEFINED_DOUBLE;
    /**
     * Null means the PTO state is unknown, which is distinct from FALSE for PTO off.
     */
    private volatile Boolean PTO                    = null;
    private volatile double  throttlePos            = UNDEFINED_DOUBLE;
    private volatile double  fuelLevel              = UNDEFINED_DOUBLE;
    private volatile double  oilTempC               = UNDEFINED_DOUBLE;
    private volatile String  VIN                    = null;
    private volatile Boolean MIL                    = null;
    /**
     * This is set only as a side effect of getMIL, and clearObdData does not reset it.
     */
    private volatile int     dtcCount               = UNDEFINED_INT;
    private volatile String  dtcList[]              = null;
    private volatile double  batteryV               = UNDEFINED_DOUBLE;
    private volatile Boolean ignition               = null;
    
    // ----------------------------------------------------------------------------
    
    public ObdElm327() 
    {
        // The field selection is read from the client settings during construction, so
        // GTClient.getInstance() and its settings must already be available.
        this.setStoredType(GTClient.getInstance().getSettings().getObdUpdateFields());
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Add the OBD `GeoPoint` data type to the custom values to be stored.
    **  @param types  The list of OBD `GeoPoint` data types to be stored.
    **/
    private void _addStoredType(String... types)
    {
        // Null or empty varargs and blank entries add nothing. The set is created only when the
        // first non-blank type arrives, so a null set means no field is selected.
        if ((types != null) && (types.length > 0)) {
            for (String t : types) {
                if (!StringTools.isBlank(t)) {
                    if (this.obdDataTypes == null) {
                        this.obdDataTypes = new HashSet<String>();
                    }
                    // Types are stored uppercase, so "rpm" and "RPM" collapse into one entry, and
                    // lookups must use uppercase names.
                    t = t.toUpperCase();
                    this.obdDataTypes.add(t);
                    GTClient.PLog.d("GTC", "[obd] OBD Field: " + t);
                }
            }
        }
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Stores the current OBD values into the specified `GeoPoint` instance.
    **  @param gpt  The `GeoPoint` where the OBD values should be stored.
    **  @return True if the specified `GeoPoint` instance has been modified.
    **/
    private boolean storeValuesInGeoPoint(GeoPoint gpt)
    {
        return false;
    }

    /**
    *** Interface implementation of: "CustomFieldHandler".
    *** Populates the specified "GeoPoint" instance with user-defined data.
    *** @param gpt  The "GeoPoint" where the OBD values should be stored.
    **/
    @Override
    public void addCustomFields(GeoPoint gpt)
    {
        // The modified flag returned by storeValuesInGeoPoint is discarded.
        this.storeValuesInGeoPoint(gpt);
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Clear all OBD data values
    **/
    public void clearObdData()
    {
        // Only the readings and the timestamp are reset. dtcCount, the PID support tables and the
        // ELM version, vendor and code strings keep their values.
        this.obdTimestamp     = 0L;
        this.engineLoad       = UNDEFINED_DOUBLE;
        this.engineOnHours    = UNDEFINED_DOUBLE;
        this.coolantTempC     = UNDEFINED_DOUBLE;
        this.fuelPressure     = UNDEFINED_DOUBLE;
        this.intakePressure   = UNDEFINED_DOUBLE;
        this.intakeTempC      = UNDEFINED_DOUBLE;
        this.engineRPM        = UNDEFINED_DOUBLE;
        this.speedKPH         = UNDEFINED_DOUBLE;
        this.massAirFlow      = UNDEFINED_DOUBLE;
        this.PTO              = null;
        this.throttlePos      = UNDEFINED_DOUBLE;
        this.fuelLevel        = UNDEFINED_DOUBLE;
        this.oilTempC         = UNDEFINED_DOUBLE;
        this.VIN              = null;
        this.MIL              = null;
        this.dtcList          = null;
        this.batteryV         = UNDEFINED_DOUBLE;
        this.ignition         = null;
    }
    
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    
    /**
    **  Open OBD connection 
    **  @return True if the OBD connection was successfully established, false otherwise.
    **/
    public abstract boolean openConnection();
    
    /**
    **  Reads an incoming String of data from OBD device (synchronously)
    **  @param readTimeout  The string read timeout, in milliseconds
    **  @return The String of data read from the connected OBD device, or null if nothing was read.
    **/
    public abstract String readLine(int readTimeout)
        throws IOException;
    
    /**
    **  Writes the specified String of data to the OBD device (synchronously)
    **  @param data  The String of data to be written to the OBD device.
    **  @return True if the write was successful, false otherwise
    **/
    public abstract boolean writeLine(String data)
        throws IOException;
    
    /**
    **  Closes the OBD connection
    **/
    public abstract void closeConnection();
    
    /**
    **  Did we successfully open and verify a connection to the OBD device?
    **  @return True if we are successfully connected, false otherwise.
    **/
    public abstract boolean isConnected();

    // ----------------------------------------------------------------------------
    
    /**
    **  Issue an AT (ELM) command, and return the values read.
    **  This base implementation returns null.
    **  @param atCmd    The AT command to execute
    **  @param atTout   The response timeout
    **  @return The resulting values read, or null if an error occurred
    **/
    public String getATResponse(String atCmd, int atTout)
    {
        GTClient obdApp = GTClient.getInstance();
        PlatformInterface platform = obdApp.getPlatform();
        return null;
    }

    // ----------------------------------------------------------------------------
    
    /**
    **  Send an OBD command to the connected device, and return any response values
    **  @param mode  The OBD mode (01, 09, etc.)
    **  @param pid   The OBD PID
    **  @return The resulting values read, or null if an error occurred
    **/
    public byte[] getPidResponse(int mode, int pid)
    {
        return this.getPidResponse(mode, pid, null);
    }
    
    /**
    **  Send an OBD command to the connected device, and return any response values.
    **  This base implementation returns null.
    **  @param mode      The OBD mode (01, 09, etc.)
    **  @param pid       The OBD PID
    **  @param pidTable  The table of supported PIDs
    **  @return The resulting values read, or null if an error occurred
    **/
    public byte[] getPidResponse(int mode, int pid, boolean pidTable[])
    {
        GTClient obdApp = GTClient.getInstance();
        PlatformInterface platform = obdApp.getPlatform();
        return null;
    }
    
    // ----------------------------------------------------------------------------
    
    public boolean isPidSupported(int pid)
    {
        return this.isPidSupported(pid,null);
    }
    
    public boolean isPidSupported(int pid, boolean pidTable[])
    {
        // Command codes pack the OBD mode into bits 8-15 and the PID into the low byte. For
        // example, CMD_RPM 0x10C gives mode 0x01 with PID 0x0C, and CMD_VIN 0x902 gives mode 0x09
        // with PID 0x02.
        int mode = (pid >> 8) & 0xFF;
        int pidNum = (pid >> 0) & 0xFF;
        return false;
    }
    
    // ----------------------------------------------------------------------------
    
    public double getBatteryVolts()
    {
        // The no-argument getters never force a refresh. Subclasses supply values by overriding
        // the protected forceRefresh variants, which here report undefined.
        return this.getBatteryVolts(false);
    }
    
    protected double getBatteryVolts(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getBatteryVoltsFormat()
    {
        double bv = this.getBatteryVolts();
        // UNDEFINED_DOUBLE is positive, so only the != test excludes it. The negative test alone
        // would let it through, and it would be formatted as "0.0".
        if ((bv != UNDEFINED_DOUBLE) && !(bv < 0.0)) {
            return StringTools.formatDouble(bv,1); // "0.0"
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------

    public String getElmVersion()
    {
        return this.getElmVersion(false);
    }
    
    protected String getElmVersion(boolean forceRefresh)
    {
        return null;
    }
    
    // ----------------------------------------------------------------------------
    
    public String getElmVendor()
    {
        return this.getElmVendor(false);
    }
    
    protected String getElmVendor(boolean forceRefresh)
    {
        return null;
    }

    // ----------------------------------------------------------------------------
    
    public String getElmCode()
    {
        return this.getElmCode(false);
    }
    
    protected String getElmCode(boolean forceRefresh)
    {
        return null;
    }

    // ----------------------------------------------------------------------------
    
    public Boolean getIgnition()
    {
        return this.getIgnition(false);
    }
    
    protected Boolean getIgnition(boolean forceRefresh)
    {
        return null; // no response
    }
    
    public String getIgnitionFormat()
    {
        Boolean ignOn = this.getIgnition();
        // This is a three-way result: no response gives UNDEFINED_STRING, ignition on gives "1"
        // and ignition off gives "0".
        if (ignOn == null) {
            return UNDEFINED_STRING;
        } else 
        if (ignOn.booleanValue()) {
            return "1";
        } else {
            return "0";
        }
    }
    
    // ----------------------------------------------------------------------------

    public double getRPM()
    {
        return this.getRPM(false);
    }
    
    protected double getRPM(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getRPMFormat()
    {
        double rpm = this.getRPM();
        if ((rpm != UNDEFINED_DOUBLE) && !(rpm < 0.0)) {
            return StringTools.formatDouble(rpm,0); // "0"
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------

    public double getSpeedKPH()
    {
        return this.getSpeedKPH(false);
    }
    
    protected double getSpeedKPH(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getSpeedKPHFormat()
    {
        double kph = this.getSpeedKPH();
        if ((kph != UNDEFINED_DOUBLE) && !(kph < 0.0)) {
            return StringTools.formatDouble(kph,2); // "0.00"
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getThrottlePosition()
    {
        return this.getThrottlePosition(false);
    }
    
    protected double getThrottlePosition(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getThrottlePositionFormat()
    {
        double throttlePos = this.getThrottlePosition();
        if ((throttlePos != UNDEFINED_DOUBLE) && !(throttlePos < 0.0)) {
            return StringTools.formatDouble(throttlePos,3); 
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getEngineLoad()
    {
        return this.getEngineLoad(false);
    }
    
    protected double getEngineLoad(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getEngineLoadFormat()
    {
        double load = this.getEngineLoad();
        if ((load != UNDEFINED_DOUBLE) && !(load < 0.0)) {
            return StringTools.formatDouble(load,3);
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getEngineOnHours()
    {
        return this.getEngineOnHours(false);
    }
    
    protected double getEngineOnHours(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getEngineOnHoursFormat()
    {
        double eoh = this.getEngineOnHours();
        if ((eoh != UNDEFINED_DOUBLE) && !(eoh < 0.0)) {
            return StringTools.formatDouble(eoh,2);
        } else {
            return UNDEFINED_STRING;

        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getMassAirFlow()
    {
        return this.getMassAirFlow(false);
    }
    
    protected double getMassAirFlow(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }

    public String getMassAirFlowFormat()
    {
        double maf = this.getMassAirFlow();
        if ((maf != UNDEFINED_DOUBLE) && !(maf < 0.0)) {
            return StringTools.formatDouble(maf,1);
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public Boolean getPTO()
    {
        return this.getPTO(false);
    }
    
    protected Boolean getPTO(boolean forceRefresh)
    {
        return null;
    }
    
    public String getPTOFormat()
    {
        Boolean ptoOn = this.getPTO();
        // Null maps to UNDEFINED_STRING, so an unknown PTO state is kept apart from "0".
        if (ptoOn == null) {
            return UNDEFINED_STRING;
        } else 
        if (ptoOn.booleanValue()) {
            return "1";
        } else {
            return "0";
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public Boolean getMIL()
    {
        return this.getMIL(false);
    }
    
    protected Boolean getMIL(boolean forceRefresh)
    {
        // The count is cleared before answering, so getDTCCount never returns a count left over
        // from an earlier query. Here the answer is always FALSE and the count stays unsupported.
        this.dtcCount = UNDEFINED_INT;
        return Boolean.FALSE;
    }
    
    public String getMILFormat()
    {
        Boolean milOn = this.getMIL();
        // Null means the MIL state is unknown and maps to UNDEFINED_STRING, not "0".
        if (milOn == null) {
            return UNDEFINED_STRING;
        } else
        if (milOn.booleanValue()) {
            return "1";
        } else {
            return "0";
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public int getDTCCount()
    {
        return this.getDTCCount(false);
    }
    
    /**
     * The DTC count is set only as a side effect of getMIL, so getMIL must run before
     * this.dtcCount is read. The base getMIL leaves the count at UNDEFINED_INT. Unlike the other
     * forceRefresh variants, this one is public.
     */
    public int getDTCCount(boolean forceRefresh)
    {
        Boolean milOn = this.getMIL(forceRefresh); // also resets this.dtcCount
        return this.dtcCount; // UNDEFINED_INT = unsupported, "0" = no DTC's, "> 0" = number of DTC's.
    }
    
    // ----------------------------------------------------------------------------
    
    public String[] getDTC()
    {
        return this.getDTC(false);
    }
    
    protected String[] getDTC(boolean forceRefresh)
    {
        return null;
    }
    
    public String getDTCFormat()
    {
        String dtcL[] = this.getDTC();
        // An empty list is treated like null and yields UNDEFINED_STRING, not an empty string.
        if ((dtcL != null) && (dtcL.length > 0)) {
            StringBuffer sb = new StringBuffer();
            for (String dtc : dtcL) {
                // Codes are joined with commas and no spaces, so {"P0301","P0420"} gives
                // "P0301,P0420". A null entry is appended as the text "null".
                if (sb.length() > 0) { sb.append(","); }
                sb.append(dtc);
            }
            return sb.toString();
        } else {
            return UNDEFINED_STRING;
        }
    }   
    
    // ----------------------------------------------------------------------------
    
    public double getCoolantTemperature()
    {
        return this.getCoolantTemperature(false);
    }
    
    protected double getCoolantTemperature(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getCoolantTemperatureFormat()
    {
        double ctemp = this.getCoolantTemperature();
        // -40 is the lowest temperature the one-byte OBD-II encoding (A - 40) can produce. The
        // floor is therefore -40 rather than 0.
        if ((ctemp != UNDEFINED_DOUBLE) && !(ctemp < -40.0)) {
            return StringTools.formatDouble(ctemp,1);
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getIntakePressure()
    {
        return this.getIntakePressure(false);
    }
    
    protected double getIntakePressure(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getIntakePressureFormat()
    {
        double intakePress = this.getIntakePressure();
        if ((intakePress != UNDEFINED_DOUBLE) && !(intakePress < 0.0)) {
            return StringTools.formatDouble(intakePress,2); 
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getFuelPressure()
    {
        return this.getFuelPressure(false);
    }
    
    protected double getFuelPressure(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getFuelPressureFormat()
    {
        double fuelPress = this.getFuelPressure();
        if ((fuelPress != UNDEFINED_DOUBLE) && !(fuelPress < 0.0)) {
            return StringTools.formatDouble(fuelPress,2); 
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getIntakeTemperature()
    {
        return this.getIntakeTemperature(false);
    }
    
    protected double getIntakeTemperature(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getIntakeTemperatureFormat()
    {
        double intakeTemp = this.getIntakeTemperature();
        // As with coolant temperature, the floor is the -40 minimum of the OBD-II temperature
        // encoding.
        if ((intakeTemp != UNDEFINED_DOUBLE) && !(intakeTemp < -40.0)) {
            return StringTools.formatDouble(intakeTemp,1); 
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public long getDigitalInput()
    {
        return this.getDigitalInput(false);
    }
    
    protected long getDigitalInput(boolean forceRefresh)
    {
        return UNDEFINED_LONG;
    }
    
    public String getDigitalInputFormat()
    {
        long din = this.getDigitalInput();
        // Long.MIN_VALUE is negative, so the sign test alone would already reject the sentinel.
        // Only non-negative values reach hex formatting.
        if (IsValidValue(din) && !(din < 0L)) {
            // The value is shown with a "0x" prefix in hexadecimal.
            return "0x" + StringTools.toHexString(din,8);
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getOilTemperature()
    {
        return this.getOilTemperature(false);
    }
    
    protected double getOilTemperature(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getOilTemperatureFormat()
    {
        double oilTemp = this.getOilTemperature();
        // The same -40 floor applies as for the other OBD-II temperatures.
        if ((oilTemp != UNDEFINED_DOUBLE) && !(oilTemp < -40.0)) {
            return StringTools.formatDouble(oilTemp,1); 
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    public double getFuelLevel()
    {
        return this.getFuelLevel(false);
    }
    
    protected double getFuelLevel(boolean forceRefresh)
    {
        return UNDEFINED_DOUBLE;
    }
    
    public String getFuelLevelFormat()
    {
        double fuelLvl = this.getFuelLevel();
        if ((fuelLvl != UNDEFINED_DOUBLE) && !(fuelLvl < 0.0)) {
            return StringTools.formatDouble(fuelLvl,3);
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    // ----------------------------------------------------------------------------

    public String getVIN()
    {
        return this.getVIN(false);
    }

    public String getVIN(boolean forceRefresh)
    {
        return null;
    }
    
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    
    protected boolean updateObdValues()
    {
        GTClient obdApp = GTClient.getInstance();
        return false;
    }
    
    // ----------------------------------------------------------------------------

    /**
    *** Main OBD-II thread
    **/
    protected void runOBD()
    {
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Checks whether the ignition is on.
    **  @return Returns true if the ignition is on, false otherwise. 
    **/
    protected boolean initIgnitionOn()
    {
        return false;
    }

    // ----------------------------------------------------------------------------
    
    /**
    **  Sets the OBD parameters to be stored on each new `GeoPoint`.
    **  @param types   The `GeoPoint` data type(s) to be stored on each `GeoPoint`
    **/
    public void setStoredType(String... types)
    {
        // This replaces the selection rather than extending it. Clearing and refilling happen
        // under runLock, so two concurrent calls cannot mix their entries. Passing null or no
        // types leaves obdDataTypes null.
        synchronized (this.runLock) {
            this.obdDataTypes = null;
            this._addStoredType(types);
        }
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Starts the OBD device poll thread
    **  @return  True if the OBD device thread was started, false otherwise
    **/
    public boolean startOBD()
    {
        return false;
    }
    
    /**
    **  Marks the OBD thread as stopped and interrupts it.
    **/
    public void stopOBD()
    {
        // The flag is written under runLock, matching the read in isStopped, so other threads see
        // the new value. No method here ever sets it back to false, so stopping is one-way for
        // this instance.
        synchronized (this.runLock) {
            this.stopped = true;
        }
        if (this.obdThread != null) {
            try {
                // An interrupt wakes a thread blocked in sleep, wait or join, so it can notice the
                // flag without waiting out its delay. Any throwable, such as SecurityException, is
                // swallowed so that stopping never fails.
                this.obdThread.interrupt();
            } catch (Throwable t) {/* ignore */}
        }
    }
    
    /**
    **  Join current thread 
    **  @param msTimeout    The maximum timeout to wait for thread to terminate, in milliseconds.
    **  @return  True if the thread has terminated, false otherwise
    **/
    public boolean joinThreads(long msTimeout)
    {
        // The poll loop is stopped first so that the join does not wait on a loop that keeps
        // running.
        this.stopOBD();
        if (this.obdThread != null) {
            try {
                // A negative timeout is clamped to 0, and Thread.join(0) waits with no limit, so
                // both 0 and negative values block until the thread has ended.
                this.obdThread.join((msTimeout < 0L)? 0L : msTimeout); // delay at most msTimeout
            } catch (Throwable t) { 
                // ignore
            }
        }
        // A thread that was never assigned counts as terminated, so this returns true when no poll
        // thread exists. A thread that was created but never started is in state NEW, so it yields
        // false.
        Thread.State st = (this.obdThread != null)? this.obdThread.getState() : null;
        return ((st == null) || st.equals(Thread.State.TERMINATED))? true  : false;
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Determines if the OBD thread is in the process of being stopped (or has already been stopped).
    **  @return True if the OBD thread is in the process of being stopped (or has already been stopped)
    **/
    public boolean isStopped()
    {
        // This reads under the same lock that stopOBD writes under, so the latest value is visible
        // across threads.
        synchronized (this.runLock) {
            return this.stopped;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    /**
    **  Did the OBD connection actually connect successfully?
    **  @return True if the OBD connection was successfully made, false otherwise.
    **/
    public boolean didConnect()
    {
        GTClient.PLog.d("GTC", "[obd] didConnect ...");
        return false;
    }
    
    // ----------------------------------------------------------------------------
    
}
