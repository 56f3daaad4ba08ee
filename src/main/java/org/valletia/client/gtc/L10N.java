/*
 * Defines only public static String fields, with no methods or instances, grouped by the name part
 * before the first underscore: InfoMsg, ErrMsg, DevMsg, ServMsg, StatusCode, GeoPoint, Server,
 * Settings and a single GroupMap key. Callers read a key by naming its field, for example
 * L10N.ServMsg_IOError. The fields are not final, so they are not compile-time constants. Each
 * read therefore fetches the value stored at that moment rather than a copy fixed into the calling
 * class, and a value assigned at run time is seen by every later reader.
 */
package org.valletia.client.gtc;

/**
 * Each field holds a lookup key made of "L10N_" followed by the field's own name. For example,
 * StatusCode_Waymark_3 holds "L10N_StatusCode_Waymark_3". Every entry keeps this pattern, so the
 * key can be read off the field name, and renaming a field leaves its key string unchanged.
 */
public class L10N
{

    // InfoMsg
    public static String InfoMsg_NewUpdateAvailable         = "L10N_InfoMsg_NewUpdateAvailable";

    // ErrMsg
    public static String ErrMsg_GpsFixNotAvailable          = "L10N_ErrMsg_GpsFixNotAvailable";
    /**
     * Six ErrMsg keys start with ErrMsg_GpsFixNotAvailable on the line above. The block prefix
     * sits in both the field name and, after "L10N_", in the string, so a key such as
     * "L10N_ErrMsg_GpsCurrentlySuspended" shows at once which block it came from.
     */
    public static String ErrMsg_GpsCurrentlySuspended       = "L10N_ErrMsg_GpsCurrentlySuspended";
    public static String ErrMsg_EventQueueSuspended         = "L10N_ErrMsg_EventQueueSuspended";
    public static String ErrMsg_InsufficientGpsAccuracy     = "L10N_ErrMsg_InsufficientGpsAccuracy";
    /**
     * Java allows only one field per name in a class, and each string repeats its field's name, so
     * no two keys here are equal while no field is reassigned. ErrMsg_ApplicationExpired and
     * ErrMsg_ApplicationTerminating share the word Application yet give different strings.
     */
    public static String ErrMsg_ApplicationExpired          = "L10N_ErrMsg_ApplicationExpired";
    public static String ErrMsg_ApplicationTerminating      = "L10N_ErrMsg_ApplicationTerminating";

    // DevMsg
    public static String DevMsg_Success                     = "L10N_DevMsg_Success";
    /**
     * DevMsg_Success on the line above and ServMsg_Success further down have the same detail part.
     * Only the block prefix keeps their keys apart, giving "L10N_DevMsg_Success" and
     * "L10N_ServMsg_Success". A new key written without its prefix could therefore collide with
     * another block.
     */
    public static String DevMsg_NotAuthorizedForService     = "L10N_DevMsg_NotAuthorizedForService";
    public static String DevMsg_ServiceExpired              = "L10N_DevMsg_ServiceExpired";
    public static String DevMsg_MobileIDNotFoundOnServer    = "L10N_DevMsg_MobileIDNotFoundOnServer";
    /**
     * The capitals of MobileID are kept inside the string exactly as in the field name. A key
     * spelled with different case, such as "L10N_DevMsg_MobileIdValidated", is a different string
     * under String.equals.
     */
    public static String DevMsg_MobileIDValidated           = "L10N_DevMsg_MobileIDValidated";

    // ServMsg
    public static String ServMsg_Success                    = "L10N_ServMsg_Success";
    /**
     * The ServMsg block has ten keys, from ServMsg_Success above to ServMsg_GprmcError. Some names
     * nest inside others: ServMsg_InvalidURL is a prefix of ServMsg_InvalidURLHost, so dropping
     * "Host" from one key turns it into the other.
     */
    public static String ServMsg_URLNotSpecified            = "L10N_ServMsg_URLNotSpecified";
    public static String ServMsg_InvalidURL                 = "L10N_ServMsg_InvalidURL";
    public static String ServMsg_InvalidURLHost             = "L10N_ServMsg_InvalidURLHost";
    public static String ServMsg_URLNotFound                = "L10N_ServMsg_URLNotFound";
    public static String ServMsg_ConnectionTimeout          = "L10N_ServMsg_ConnectionTimeout";
    public static String ServMsg_ConnectionError            = "L10N_ServMsg_ConnectionError";
    public static String ServMsg_IOError                    = "L10N_ServMsg_IOError";
    public static String ServMsg_UnknownError               = "L10N_ServMsg_UnknownError";
    /**
     * ServMsg_GprmcError keeps the mixed case of its field name in the string, giving
     * "L10N_ServMsg_GprmcError" rather than an all-capital spelling.
     */
    public static String ServMsg_GprmcError                 = "L10N_ServMsg_GprmcError";

    // StatusCodes
    public static String StatusCode_None                    = "L10N_StatusCode_None";
    /**
     * The StatusCode block is the largest, with 63 keys from StatusCode_None to StatusCode_Resume.
     * Static fields are assigned in declaration order when the class is first initialized, but no
     * initializer reads another field, so reordering these lines changes no value.
     */
    public static String StatusCode_Initialized             = "L10N_StatusCode_Initialized";
    public static String StatusCode_Location                = "L10N_StatusCode_Location";
    /**
     * Numbered variants sit beside the unnumbered StatusCode_Location. The digit is only text in
     * the name and the string, so StatusCode_Location_2 gives "L10N_StatusCode_Location_2" and no
     * arithmetic on 1 or 2 happens here.
     */
    public static String StatusCode_Location_1              = "L10N_StatusCode_Location_1";
    public static String StatusCode_Location_2              = "L10N_StatusCode_Location_2";
    /**
     * StatusCode_LastLocation and StatusCode_CellLocation fold the qualifier into one word with no
     * underscore, unlike StatusCode_Location_1. The underscore layout of each name must be copied
     * exactly into its key.
     */
    public static String StatusCode_LastLocation            = "L10N_StatusCode_LastLocation";
    public static String StatusCode_CellLocation            = "L10N_StatusCode_CellLocation";
    public static String StatusCode_Waymark                 = "L10N_StatusCode_Waymark";
    /**
     * StatusCode_Waymark is followed by eight numbered keys, StatusCode_Waymark_1 through
     * StatusCode_Waymark_8, making nine in all. A number beyond 8 has no field here and so no key
     * to read.
     */
    public static String StatusCode_Waymark_1               = "L10N_StatusCode_Waymark_1";
    public static String StatusCode_Waymark_2               = "L10N_StatusCode_Waymark_2";
    public static String StatusCode_Waymark_3               = "L10N_StatusCode_Waymark_3";
    public static String StatusCode_Waymark_4               = "L10N_StatusCode_Waymark_4";
    public static String StatusCode_Waymark_5               = "L10N_StatusCode_Waymark_5";
    public static String StatusCode_Waymark_6               = "L10N_StatusCode_Waymark_6";
    public static String StatusCode_Waymark_7               = "L10N_StatusCode_Waymark_7";
    public static String StatusCode_Waymark_8               = "L10N_StatusCode_Waymark_8";
    public static String StatusCode_Query                   = "L10N_StatusCode_Query";
    public static String StatusCode_Notify                  = "L10N_StatusCode_Notify";
    public static String StatusCode_Heartbeat               = "L10N_StatusCode_Heartbeat";
    public static String StatusCode_Start                   = "L10N_StatusCode_Start";
    /**
     * Some motion names differ only a little. StatusCode_InMotion and StatusCode_Moving are
     * separate fields with separate strings, as are StatusCode_Stop and StatusCode_StopPending, so
     * one key cannot stand in for another.
     */
    public static String StatusCode_InMotion                = "L10N_StatusCode_InMotion";
    public static String StatusCode_Stop                    = "L10N_StatusCode_Stop";
    public static String StatusCode_Dormant                 = "L10N_StatusCode_Dormant";
    public static String StatusCode_Idle                    = "L10N_StatusCode_Idle";
    public static String StatusCode_ExcessIdle              = "L10N_StatusCode_ExcessIdle";
    public static String StatusCode_Speeding                = "L10N_StatusCode_Speeding";
    public static String StatusCode_Moving                  = "L10N_StatusCode_Moving";
    public static String StatusCode_StopPending             = "L10N_StatusCode_StopPending";
    public static String StatusCode_MotionChange            = "L10N_StatusCode_MotionChange";
    public static String StatusCode_HeadingChange           = "L10N_StatusCode_HeadingChange";
    public static String StatusCode_Acceleration            = "L10N_StatusCode_Acceleration";
    public static String StatusCode_Deceleration            = "L10N_StatusCode_Deceleration";
    public static String StatusCode_TrackStart              = "L10N_StatusCode_TrackStart";
    public static String StatusCode_TrackLocation           = "L10N_StatusCode_TrackLocation";
    public static String StatusCode_TrackStop               = "L10N_StatusCode_TrackStop";
    public static String StatusCode_Arrive                  = "L10N_StatusCode_Arrive";
    /**
     * StatusCode_Job_Start and StatusCode_Job_End put an underscore after Job, while
     * StatusCode_TrackStart has none. The key follows each name, so it is
     * "L10N_StatusCode_Job_Start", not "L10N_StatusCode_JobStart".
     */
    public static String StatusCode_Job_Start               = "L10N_StatusCode_Job_Start";
    public static String StatusCode_Depart                  = "L10N_StatusCode_Depart";
    public static String StatusCode_Job_End                 = "L10N_StatusCode_Job_End";
    public static String StatusCode_Parked                  = "L10N_StatusCode_Parked";
    public static String StatusCode_Excess_Park             = "L10N_StatusCode_Excess_Park";
    public static String StatusCode_UnPark                  = "L10N_StatusCode_UnPark";
    public static String StatusCode_Login                   = "L10N_StatusCode_Login";
    public static String StatusCode_Logout                  = "L10N_StatusCode_Logout";
    public static String StatusCode_ACK                     = "L10N_StatusCode_ACK";
    public static String StatusCode_NAK                     = "L10N_StatusCode_NAK";
    public static String StatusCode_On_Duty                 = "L10N_StatusCode_On_Duty";
    public static String StatusCode_Off_Duty                = "L10N_StatusCode_Off_Duty";
    /**
     * Four keys pair with a closing key whose ending differs from pair to pair: Panic with
     * Panic_Off, Assistance with Assist_Off, Medical with Medical_Off and Tow with Tow_End. Each
     * must be written exactly as declared.
     */
    public static String StatusCode_Panic                   = "L10N_StatusCode_Panic";
    public static String StatusCode_Panic_Off               = "L10N_StatusCode_Panic_Off";
    public static String StatusCode_Assistance              = "L10N_StatusCode_Assistance";
    public static String StatusCode_Assist_Off              = "L10N_StatusCode_Assist_Off";
    public static String StatusCode_Medical                 = "L10N_StatusCode_Medical";
    public static String StatusCode_Medical_Off             = "L10N_StatusCode_Medical_Off";
    public static String StatusCode_Tow                     = "L10N_StatusCode_Tow";
    public static String StatusCode_Tow_End                 = "L10N_StatusCode_Tow_End";
    public static String StatusCode_Intrusion               = "L10N_StatusCode_Intrusion";
    public static String StatusCode_Breach                  = "L10N_StatusCode_Breach";
    /**
     * Like every entry here, StatusCode_BatteryLevel holds only its key string and carries no
     * numeric level.
     */
    public static String StatusCode_LowBattery              = "L10N_StatusCode_LowBattery";
    public static String StatusCode_BatteryLevel            = "L10N_StatusCode_BatteryLevel";
    /**
     * The StatusCode block ends here and the GeoPoint prefix begins. A key's block can be read
     * from the text between "L10N_" and the next underscore, for example StatusCode in
     * "L10N_StatusCode_Resume".
     */
    public static String StatusCode_Shutdown                = "L10N_StatusCode_Shutdown";
    public static String StatusCode_Suspend                 = "L10N_StatusCode_Suspend";
    public static String StatusCode_Resume                  = "L10N_StatusCode_Resume";

    // GeoPoint
    public static String GeoPoint_km                        = "L10N_GeoPoint_km";
    /**
     * The GeoPoint block opens with five lower-case distance words: km on the line above, then
     * meters, miles, feet and nm. GeoPoint_km therefore gives "L10N_GeoPoint_km" in lower case.
     */
    public static String GeoPoint_meters                    = "L10N_GeoPoint_meters";
    public static String GeoPoint_miles                     = "L10N_GeoPoint_miles";
    public static String GeoPoint_feet                      = "L10N_GeoPoint_feet";
    public static String GeoPoint_nm                        = "L10N_GeoPoint_nm";
    /**
     * The five speed keys follow the order of the five distance keys above. The last one pairs
     * with nm but is named nautPerHour, giving "L10N_GeoPoint_nautPerHour" and not an nmPerHour
     * key.
     */
    public static String GeoPoint_kmPerHour                 = "L10N_GeoPoint_kmPerHour";
    public static String GeoPoint_metersPerHour             = "L10N_GeoPoint_metersPerHour";
    public static String GeoPoint_milesPerHour              = "L10N_GeoPoint_milesPerHour";
    public static String GeoPoint_feetPerHour               = "L10N_GeoPoint_feetPerHour";
    public static String GeoPoint_nautPerHour               = "L10N_GeoPoint_nautPerHour";
    /**
     * Eight short compass keys, GeoPoint_N to GeoPoint_NW, run clockwise from north in 45-degree
     * steps: N, NE, E, SE, S, SW, W, NW.
     */
    public static String GeoPoint_N                         = "L10N_GeoPoint_N";
    public static String GeoPoint_NE                        = "L10N_GeoPoint_NE";
    public static String GeoPoint_E                         = "L10N_GeoPoint_E";
    public static String GeoPoint_SE                        = "L10N_GeoPoint_SE";
    public static String GeoPoint_S                         = "L10N_GeoPoint_S";
    public static String GeoPoint_SW                        = "L10N_GeoPoint_SW";
    public static String GeoPoint_W                         = "L10N_GeoPoint_W";
    public static String GeoPoint_NW                        = "L10N_GeoPoint_NW";
    /**
     * The eight long compass keys follow in the same order, so the k-th long key matches the k-th
     * short one. For example, the sixth pair is GeoPoint_SW and GeoPoint_South_West. The long
     * names join two words with an underscore, giving "L10N_GeoPoint_South_West".
     */
    public static String GeoPoint_North                     = "L10N_GeoPoint_North";
    public static String GeoPoint_North_East                = "L10N_GeoPoint_North_East";
    public static String GeoPoint_East                      = "L10N_GeoPoint_East";
    public static String GeoPoint_South_East                = "L10N_GeoPoint_South_East";
    public static String GeoPoint_South                     = "L10N_GeoPoint_South";
    public static String GeoPoint_South_West                = "L10N_GeoPoint_South_West";
    public static String GeoPoint_West                      = "L10N_GeoPoint_West";
    public static String GeoPoint_North_West                = "L10N_GeoPoint_North_West";
    /**
     * Eight lower-case words follow, from GeoPoint_rejected to GeoPoint_insufficient. Nothing in
     * this class ranks them or relies on their order.
     */
    public static String GeoPoint_rejected                  = "L10N_GeoPoint_rejected";
    public static String GeoPoint_ideal                     = "L10N_GeoPoint_ideal";
    public static String GeoPoint_excellent                 = "L10N_GeoPoint_excellent";
    public static String GeoPoint_good                      = "L10N_GeoPoint_good";
    public static String GeoPoint_moderate                  = "L10N_GeoPoint_moderate";
    public static String GeoPoint_fair                      = "L10N_GeoPoint_fair";
    public static String GeoPoint_poor                      = "L10N_GeoPoint_poor";
    public static String GeoPoint_insufficient              = "L10N_GeoPoint_insufficient";
    /**
     * GeoPoint_enRoute keeps its inner capital R, giving "L10N_GeoPoint_enRoute".
     */
    public static String GeoPoint_enRoute                   = "L10N_GeoPoint_enRoute";
    public static String GeoPoint_stopped                   = "L10N_GeoPoint_stopped";
    public static String GeoPoint_initialization            = "L10N_GeoPoint_initialization";
    /**
     * GeoPoint_minutes and GeoPoint_seconds repeat the words of Settings_minutes and
     * Settings_seconds below, but they are separate fields with different keys, such as
     * "L10N_GeoPoint_minutes" and "L10N_Settings_minutes". Changing one leaves the other as it is.
     */
    public static String GeoPoint_minutes                   = "L10N_GeoPoint_minutes";
    public static String GeoPoint_seconds                   = "L10N_GeoPoint_seconds";

    // Server
    public static String Server_NotRunning                  = "L10N_Server_NotRunning";
    /**
     * The Server block has 22 keys, from Server_NotRunning through Server_UnableLoadImage.
     */
    public static String Server_NotSupported                = "L10N_Server_NotSupported";
    public static String Server_InvalidCommand              = "L10N_Server_InvalidCommand";
    public static String Server_NotACelltracServer          = "L10N_Server_NotACelltracServer";
    public static String Server_NoLoginCredentials          = "L10N_Server_NoLoginCredentials";
    public static String Server_NoServerURL                 = "L10N_Server_NoServerURL";
    public static String Server_NoEventsURL                 = "L10N_Server_NoEventsURL";
    public static String Server_InvalidServerURL            = "L10N_Server_InvalidServerURL";
    /**
     * Server_UnableToParseJSON keeps JSON in upper case. Server_ServerError repeats Server as both
     * the block prefix and the detail part, giving "L10N_Server_ServerError".
     */
    public static String Server_UnableToParseJSON           = "L10N_Server_UnableToParseJSON";
    public static String Server_ServerError                 = "L10N_Server_ServerError";
    public static String Server_AccountIsEmpty              = "L10N_Server_AccountIsEmpty";
    public static String Server_BlankAccountIdReturned      = "L10N_Server_BlankAccountIdReturned";
    public static String Server_InvalidAccount              = "L10N_Server_InvalidAccount";
    public static String Server_UnableToGetUser             = "L10N_Server_UnableToGetUser";
    public static String Server_DeviceListMissing           = "L10N_Server_DeviceListMissing";
    public static String Server_DeviceStatusMissing         = "L10N_Server_DeviceStatusMissing";
    public static String Server_DeviceNameNotSpecified      = "L10N_Server_DeviceNameNotSpecified";
    public static String Server_UnableToGetDeviceStatus     = "L10N_Server_UnableToGetDeviceStatus";
    /**
     * The last four Server keys all mention Image but follow no single word order.
     * Server_UnableLoadImage also lacks the "To" found in Server_UnableToGetUser, so the key is
     * "L10N_Server_UnableLoadImage".
     */
    public static String Server_InvalidImageURL             = "L10N_Server_InvalidImageURL";
    public static String Server_InvalidImageFormat          = "L10N_Server_InvalidImageFormat";
    public static String Server_ImageTooLarge               = "L10N_Server_ImageTooLarge";
    public static String Server_UnableLoadImage             = "L10N_Server_UnableLoadImage";

    // Settings
    public static String Settings_Undefined                 = "L10N_Settings_Undefined";
    /**
     * The Settings block has 45 keys. The first eleven, Settings_Undefined through Settings_None,
     * are single words whose key is "L10N_Settings_" followed by that word.
     */
    public static String Settings_Default                   = "L10N_Settings_Default";
    public static String Settings_Enabled                   = "L10N_Settings_Enabled";
    public static String Settings_Disabled                  = "L10N_Settings_Disabled";
    public static String Settings_Immediately               = "L10N_Settings_Immediately";
    public static String Settings_Ask                       = "L10N_Settings_Ask";
    public static String Settings_Always                    = "L10N_Settings_Always";
    public static String Settings_Never                     = "L10N_Settings_Never";
    public static String Settings_No                        = "L10N_Settings_No";
    public static String Settings_Yes                       = "L10N_Settings_Yes";
    public static String Settings_None                      = "L10N_Settings_None";
    /**
     * Ten unit keys come in singular and plural pairs: second/seconds, minute/minutes, hour/hours,
     * meter/meters and degree/degrees. Each pair's strings differ only by a final s, for example
     * "L10N_Settings_hour" and "L10N_Settings_hours".
     */
    public static String Settings_second                    = "L10N_Settings_second";
    public static String Settings_seconds                   = "L10N_Settings_seconds";
    public static String Settings_minute                    = "L10N_Settings_minute";
    public static String Settings_minutes                   = "L10N_Settings_minutes";
    public static String Settings_hour                      = "L10N_Settings_hour";
    public static String Settings_hours                     = "L10N_Settings_hours";
    public static String Settings_meter                    = "L10N_Settings_meter";
    public static String Settings_meters                    = "L10N_Settings_meters";
    public static String Settings_degree                 = "L10N_Settings_degree";
    public static String Settings_degrees                 = "L10N_Settings_degrees";
    /**
     * Settings_HDOP stays all upper case, giving "L10N_Settings_HDOP".
     */
    public static String Settings_HDOP                      = "L10N_Settings_HDOP";
    /**
     * There are three numbered profile keys, _1 to _3. As with the waymark keys, the digit is only
     * text, and no field exists for 0 or 4.
     */
    public static String Settings_ActiveProfile_1           = "L10N_Settings_ActiveProfile_1";
    public static String Settings_ActiveProfile_2           = "L10N_Settings_ActiveProfile_2";
    public static String Settings_ActiveProfile_3           = "L10N_Settings_ActiveProfile_3";
    /**
     * From here on the names add two parts after Settings, for example
     * Settings_MobileIDType_AndroidID gives "L10N_Settings_MobileIDType_AndroidID".
     * Settings_MobileIDType_IMEI_ESN has an extra underscore, so splitting its key on underscores
     * gives five parts instead of four.
     */
    public static String Settings_MobileIDType_IMEI_ESN     = "L10N_Settings_MobileIDType_IMEI_ESN";
    public static String Settings_MobileIDType_AndroidID    = "L10N_Settings_MobileIDType_AndroidID";
    /**
     * There are three location provider keys, GPS, Network and Any, followed by three map type
     * keys, Road, Satellite and Hybrid.
     */
    public static String Settings_LocationProvider_GPS      = "L10N_Settings_LocationProvider_GPS";
    public static String Settings_LocationProvider_Network  = "L10N_Settings_LocationProvider_Network";
    public static String Settings_LocationProvider_Any      = "L10N_Settings_LocationProvider_Any";
    public static String Settings_PrefMapType_Road          = "L10N_Settings_PrefMapType_Road";
    public static String Settings_PrefMapType_Satellite     = "L10N_Settings_PrefMapType_Satellite";
    public static String Settings_PrefMapType_Hybrid        = "L10N_Settings_PrefMapType_Hybrid";
    public static String Settings_NotifyUpdateAvail_About   = "L10N_Settings_NotifyUpdateAvail_About";
    public static String Settings_NotifyUpdateAvail_Popup   = "L10N_Settings_NotifyUpdateAvail_Popup";
    public static String Settings_ScreenPowerMode_Dim       = "L10N_Settings_ScreenPowerMode_Dim";
    public static String Settings_ScreenPowerMode_Bright    = "L10N_Settings_ScreenPowerMode_Bright";
    /**
     * Two unit families sit side by side. Settings_DistanceUnits_ has Miles, Kilometers and
     * NautMiles, and Settings_DistUnit_ has MilesFeet, KilometersMeters and NautMilesMeters. Their
     * prefixes differ, so no key in one family equals a key in the other.
     */
    public static String Settings_DistanceUnits_Miles       = "L10N_Settings_DistanceUnits_Miles";
    public static String Settings_DistanceUnits_Kilometers  = "L10N_Settings_DistanceUnits_Kilometers";
    public static String Settings_DistanceUnits_NautMiles   = "L10N_Settings_DistanceUnits_NautMiles";
    public static String Settings_DistUnit_MilesFeet        = "L10N_Settings_DistUnit_MilesFeet";
    public static String Settings_DistUnit_KilometersMeters = "L10N_Settings_DistUnit_KilometersMeters";
    public static String Settings_DistUnit_NautMilesMeters  = "L10N_Settings_DistUnit_NautMilesMeters";
    /**
     * The time format choices put digits first, as in "L10N_Settings_TimeFormat_12HourClock".
     * GroupMap_All below is the only key with the GroupMap prefix.
     */
    public static String Settings_TimeFormat_12HourClock    = "L10N_Settings_TimeFormat_12HourClock";
    public static String Settings_TimeFormat_24HourClock    = "L10N_Settings_TimeFormat_24HourClock";

    // Misc
    public static String GroupMap_All                       = "L10N_GroupMap_All";

}
