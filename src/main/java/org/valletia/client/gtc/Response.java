/*
 * Builds and recognizes colon-separated text replies made of a status prefix (OK: or ERROR:), a
 * type word ending in a colon, and optional message text. Each factory method joins one of the
 * prefix constants with a message, and the Is* tests check a reply against those same constants by
 * case-insensitive prefix match. ParseMessage and GetMessage split a reply on colons to recover
 * its status, type and message fields, so text built by a factory can be read back with them.
 * IsJSON looks only at the first non-whitespace character.
 */
package org.valletia.client.gtc;

public class Response
{

    /**
     * Each type constant below is this prefix plus a word and a colon, such as OK:auth:. The
     * success type has an empty word, which gives OK::.
     */
    public static final String RESP_OK_                 = "OK:"         ; // complete prefix
    
    public static final String RESP_OK_SUCCESS          = RESP_OK_ + ":"  ;  // Success: (empty)
    public static final String RESP_OK_AUTH             = RESP_OK_ + "auth:"    ;  // Authorized
    public static final String RESP_OK_NOTICE           = RESP_OK_ + "notice:"  ;
    public static final String RESP_OK_VERSION          = RESP_OK_ + "version:" ;
    public static final String RESP_OK_NEWVERS          = RESP_OK_ + "newvers:" ;
    public static final String RESP_OK_MESSAGE          = RESP_OK_ + "message:" ;
    public static final String RESP_OK_EVENTS           = RESP_OK_ + "events:"  ;
    public static final String RESP_OK_JSON             = RESP_OK_ + "json:"    ;  // JSON response data
    public static final String RESP_OK_MOBILEID         = RESP_OK_ + "id:"      ;
    public static final String RESP_OK_UNITS            = RESP_OK_ + "units:"   ;

    /**
     * This is a bare word with no colon. IsError matches RESP_ERR_ instead, so a reply of just
     * ERROR is not reported by IsError.
     */
    public static final String RESP_ERR                 = "ERROR"        ; // Generic Error
    
    public static final String RESP_ERR_                = "ERROR:"       ; // complete prefix
    
    public static final String RESP_ERR_INTERNAL        = RESP_ERR_ + "internal:" ;  // Internal 
    /**
     * Shares the type word auth: with RESP_OK_AUTH; only the OK: or ERROR: prefix tells the two
     * apart.
     */
    public static final String RESP_ERR_NOT_AUTH        = RESP_ERR_ + "auth:"    ;  // Not Authorized
    public static final String RESP_ERR_LOGIN           = RESP_ERR_ + "login:"   ;  // Login authentication 
    public static final String RESP_ERR_EXPIRED         = RESP_ERR_ + "expired:" ;  // Expired service 
    public static final String RESP_ERR_COMMAND         = RESP_ERR_ + "command:" ;
    public static final String RESP_ERR_DEVICE_CMD      = RESP_ERR_ + "devcmd:"  ;
    public static final String RESP_ERR_ACCOUNT         = RESP_ERR_ + "account:" ;
    public static final String RESP_ERR_DEVICE          = RESP_ERR_ + "device:"  ;
    public static final String RESP_ERR_MOBILEID        = RESP_ERR_ + "id:"      ;
    public static final String RESP_ERR_GROUP           = RESP_ERR_ + "group:"   ;
    public static final String RESP_ERR_MESSAGE         = RESP_ERR_ + "message:" ;
    public static final String RESP_ERR_SYNTAX          = RESP_ERR_ + "syntax:"  ;  // Server syntax error
    public static final String RESP_ERR_RETRY           = RESP_ERR_ + "retry:"   ;  // Should retry request
    public static final String RESP_ERR_NO_POST         = RESP_ERR_ + "post:"    ;  // POST not supported
    public static final String RESP_ERR_NO_GET          = RESP_ERR_ + "get:"     ;  // GET not supported
    public static final String RESP_ERR_NO_SUPPORT      = RESP_ERR_ + "support:" ;  // not supported
    public static final String RESP_ERR_JSON            = RESP_ERR_ + "json:"    ;  // JSON error
    public static final String RESP_ERR_PARK            = RESP_ERR_ + "park:"    ;  // Tracking parked

    // ------------------------------------------------------------------------
    
    public static boolean IsResponse(String msg, String resp)
    {
        // Both sides are upper-cased, so ok:auth:x matches RESP_OK_AUTH. A null on either side
        // gives false.
        if ((msg != null) && (resp != null)) {
            return msg.toUpperCase().startsWith(resp.toUpperCase());
        } else {
            return false;
        }
    }

    public static String CreateResponse(String resp, String msg)
    {
        // Blankness is judged by StringTools.isBlank, and a blank message returns the bare prefix.
        // For example, CreateResponse(RESP_OK_AUTH, null) gives OK:auth:, and with x it gives
        // OK:auth:x.
        return !StringTools.isBlank(msg)? (resp + msg) : resp;
    }

    // ------------------------------------------------------------------------
    
    public Response()
    {
        super();
    }
    
    // ------------------------------------------------------------------------

    public static String[] ParseMessage(String msg)
    {
        
        /* empty string */
        if (StringTools.isBlank(msg)){
            // The result always has exactly three elements, with empty strings for absent fields.
            return new String[] { "", "", "" };

        /* parse message */    
        } else {
            // String.split drops trailing empty fields but keeps leading ones. So OK:auth: gives
            // [OK, auth], OK:: gives [OK], and a string of only colons gives an empty array, which
            // case 0 handles.
            String p[] = msg.split(":");
            String m[] = null;
            switch (p.length) {
                case 0:
                    m = new String[] { "", "", "" };
                    break;
                case 1:
                    m = new String[] { p[0], "", "" };
                    break;
                case 2:
                    m = new String[] { p[0], p[1], "" };
                    break;
                case 3:
                    m = new String[] { p[0], p[1], p[2] };
                    break;
                // Fields past the third are dropped, so a colon inside the message cuts it short:
                // OK:message:a:b yields the message field a.
                default:
                    m = new String[] { p[0], p[1], p[2] };
                    break;
            }
            return m;
        }
    
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Returns true if this server response indicates an error condition.
    *** @param msg  The response to check for error.
    *** @return True if this response indicates and error condition.
    **/
    public static boolean IsError(String msg)
    {
        // Case-insensitive prefix check for ERROR:, so it is true for every typed error constant
        // above.
        return IsResponse(msg,RESP_ERR_);
    }

    public static boolean IsInternal(String msg)
    {
        return IsResponse(msg,RESP_ERR_INTERNAL);
    }

    public static boolean IsCommand(String msg)
    {
        return IsResponse(msg,RESP_ERR_COMMAND);
    }

    public static boolean IsDevice(String msg)
    {
        return IsResponse(msg,RESP_ERR_DEVICE);
    }

    public static boolean IsAccount(String msg)
    {
        return IsResponse(msg,RESP_ERR_ACCOUNT);
    }

    /**
     * Matches only the ERROR: form; an OK:auth: reply gives false.
     */
    public static boolean IsNotAuth(String msg)
    {
        return IsResponse(msg,RESP_ERR_NOT_AUTH);
    }

    public static boolean IsExpired(String msg)
    {
        return IsResponse(msg,RESP_ERR_EXPIRED);
    }

    public static boolean IsRetry(String msg)
    {
        return IsResponse(msg,RESP_ERR_RETRY);
    }

    public static boolean IsJSON(String msg)
    {
        // Only the first non-whitespace character counts. Text starting with spaces and then '{'
        // is true, while [1] and OK:json:{...} are false, and null, empty or all-whitespace text
        // is also false.
        if (msg != null) {
            char chars[] = msg.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (Character.isWhitespace(chars[i])) {
                    // skip whitespace
                } else
                if (chars[i] == '{') {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Returns true if this server response indicates a success condition.
    *** @param msg  The response to check for success.
    *** @return True if this response indicates and success condition.
    **/
    public static boolean IsOK(String msg)
    {
        if (!StringTools.isBlank(msg)) {
            // Accepts any OK: prefix, which covers every OK type constant, or exactly OK in any
            // case. OKAY, or any other OK-led text without the colon, is rejected.
            if (IsResponse(msg,RESP_OK_)) { // starts with "OK:"
                return true;
            } else
            if (msg.equalsIgnoreCase("OK")) { // equals "OK"
                return true;
            }
        }
        return false;
    }

    public static String GetMessage(String msg)
    {
        if (msg == null) {
            return "";
        }
        // Uses the same colon split as ParseMessage but returns only the third field, trimmed. For
        // example, ERROR:retry: busy gives busy, and the SUCCESS output OK::hello gives hello.
        // Fewer than three fields, as in OK:auth:, gives an empty string.
        String p[] = msg.split(":");
        return ((p.length >= 3)? p[2].trim() : "");
    }

    public static String SUCCESS(String msg)
    {
        // Produces OK:: followed by the message, such as OK::done, or just OK:: for a blank
        // message.
        return CreateResponse(RESP_OK_SUCCESS, msg);
    }

    public static String AUTH(String msg)
    {
        return CreateResponse(RESP_OK_AUTH, msg);
    }

    public static String NOTICE(String msg)
    {
        return CreateResponse(RESP_OK_NOTICE, msg);
    }

    public static String VERSION(String msg)
    {
        return CreateResponse(RESP_OK_VERSION, msg);
    }

    public static String NEWVERS(String msg)
    {
        return CreateResponse(RESP_OK_NEWVERS, msg);
    }

    public static String MESSAGE(String msg)
    {
        return CreateResponse(RESP_OK_MESSAGE, msg);
    }

    public static String EVENTS(String msg)
    {
        return CreateResponse(RESP_OK_EVENTS, msg);
    }

    /**
     * The type word is id:, so the reply reads OK:id: followed by the message.
     */
    public static String MOBILEID(String msg)
    {
        return CreateResponse(RESP_OK_MOBILEID, msg);
    }

    public static String UNITS(String msg)
    {
        return CreateResponse(RESP_OK_UNITS, msg);
    }

    public static String OK_JSON(String msg)
    {
        return CreateResponse(RESP_OK_JSON, msg);
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
    public static String ERR_INTERNAL(String msg)
    {
        // The ERR_ factories mirror the OK ones. ERR_INTERNAL(x) gives ERROR:internal:x, which
        // both IsError and IsInternal accept, and a blank x gives ERROR:internal:.
        return CreateResponse(RESP_ERR_INTERNAL, msg);
    }

    public static String ERR_COMMAND(String msg)
    {
        return CreateResponse(RESP_ERR_COMMAND, msg);
    }

    public static String ERR_DEVICE(String msg)
    {
        return CreateResponse(RESP_ERR_DEVICE, msg);
    }

    public static String ERR_ACCOUNT(String msg)
    {
        return CreateResponse(RESP_ERR_ACCOUNT, msg);
    }

    public static String ERR_NOT_AUTH(String msg)
    {
        return CreateResponse(RESP_ERR_NOT_AUTH, msg);
    }

    public static String ERR_LOGIN(String msg)
    {
        return CreateResponse(RESP_ERR_LOGIN, msg);
    }

    public static String ERR_EXPIRED(String msg)
    {
        return CreateResponse(RESP_ERR_EXPIRED, msg);
    }

    public static String ERR_SUPPORT(String msg)
    {
        return CreateResponse(RESP_ERR_NO_SUPPORT, msg);
    }

    public static String ERR_NO_GET(String msg)
    {
        return CreateResponse(RESP_ERR_NO_GET, msg);
    }

    public static String ERR_NO_POST(String msg)
    {
        return CreateResponse(RESP_ERR_NO_POST, msg);
    }
 
    public static String ERR_MOBILEID(String msg)
    {
        return CreateResponse(RESP_ERR_MOBILEID, msg);
    }

    public static String ERR_GROUP(String msg)
    {
        return CreateResponse(RESP_ERR_GROUP, msg);
    }

    public static String ERR_JSON(String msg)
    {
        return CreateResponse(RESP_ERR_JSON, msg);
    }

    public static String ERR_MESSAGE(String msg)
    {
        return CreateResponse(RESP_ERR_MESSAGE, msg);
    }

    public static String ERR_SYNTAX(String msg)
    {
        return CreateResponse(RESP_ERR_SYNTAX, msg);
    }

    public static String ERR_PARK(String msg)
    {
        return CreateResponse(RESP_ERR_PARK, msg);
    }

    public static String ERR_DEVICE_CMD(String msg)
    {
        return CreateResponse(RESP_ERR_DEVICE_CMD, msg);
    }

}
