package org.valletia.client.gtc;

import java.util.HashMap;

/**
*** Status code descriptions. The built-in descriptions are localized through L10N; descriptions
*** set with setDescription (e.g. server-supplied impromptu codes) override them application-wide.
**/
public class StatusCodes
{

    // ------------------------------------------------------------------------

    /**
    *** A status code and its description
    **/
    public static class Code
    {
        private int    code = 0;
        private String desc = null;
        /**
        *** A null description falls back to StatusCodes.getDescription(code)
        **/
        public Code(int code, String desc) {
            this.code = code;
            this.desc = (desc != null)? desc : StatusCodes.getDescription(code);
        }
        public int getCode() {
            return this.code;
        }
        public String getDescription() {
            return this.desc;
        }
    }

    // ------------------------------------------------------------------------

    private static final HashMap<Integer,String> descOverride = new HashMap<Integer,String>();

    /**
    *** Sets (overrides) the description of a code
    **/
    public static void setDescription(int code, String desc)
    {
        synchronized (descOverride) {
            descOverride.put(Integer.valueOf(code), desc);
        }
    }

    /**
    *** Removes every description set with setDescription
    **/
    public static void resetDescriptions()
    {
        synchronized (descOverride) {
            descOverride.clear();
        }
    }

    /**
    *** Gets the description of a code: an override, the localized built-in text, or "0x" + hex
    **/
    public static String getDescription(int code)
    {
        synchronized (descOverride) {
            String d = descOverride.get(Integer.valueOf(code));
            if (d != null) {
                return d;
            }
        }
        switch (code) {
            case 0x0000: return _L10N(L10N.StatusCode_None         , "None");
            case 0xF010: return _L10N(L10N.StatusCode_Initialized  , "Initialized");
            case 0xF030: return _L10N(L10N.StatusCode_Waymark      , "Waymark");
            case 0xF111: return _L10N(L10N.StatusCode_Start        , "Start");
            case 0xF112: return _L10N(L10N.StatusCode_InMotion     , "In Motion");
            case 0xF113: return _L10N(L10N.StatusCode_Stop         , "Stop");
            case 0xF114: return _L10N(L10N.StatusCode_Dormant      , "Dormant");
            case 0xF11D: return _L10N(L10N.StatusCode_StopPending  , "Stop Pending");
            case 0xF11F: return _L10N(L10N.StatusCode_HeadingChange, "Heading Change");
            case 0xF181: return _L10N(L10N.StatusCode_Assistance   , "Assistance");
            case 0xF183: return _L10N(L10N.StatusCode_Medical      , "Medical");
            case 0xF270: return _L10N(L10N.StatusCode_Arrive       , "Arrive");
            case 0xF280: return _L10N(L10N.StatusCode_Depart       , "Depart");
            case 0xF851: return _L10N(L10N.StatusCode_Panic        , "Panic");
            case 0xFD10: return _L10N(L10N.StatusCode_LowBattery   , "Low Battery");
            case 0xFD48: return _L10N(L10N.StatusCode_Suspend      , "Suspend");
            case 0xFD4A: return _L10N(L10N.StatusCode_Resume       , "Resume");
        }
        return "0x" + StringTools.toHexString(code, 16);
    }

    /* localized text (the default when no GTClient exists yet) */
    private static String _L10N(String key, String dft)
    {
        return GTClient.isInitialized()? GTClient.getInstance().getL10N(key, dft) : dft;
    }

    // ------------------------------------------------------------------------

}
