package org.valletia.client.gtc;

import java.util.Properties;

/**
*** String utilities (parsing, formatting, encoding).
*** Numbers are formatted and parsed without regard to the default Locale ('.' as the decimal
*** point, no grouping), since the values are persisted, re-parsed and sent in URLs.
**/
public class StringTools
{

    // ------------------------------------------------------------------------

    private static final String HEX = "0123456789ABCDEF";

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    // ------------------------------------------------------------------------

    /**
    *** Returns true if the String is null, empty, or contains only whitespace
    **/
    public static boolean isBlank(String s)
    {
        return (s == null) || (s.trim().length() == 0);
    }

    /**
    *** Trims the String, returning "" for null
    **/
    public static String trim(String s)
    {
        return (s != null)? s.trim() : "";
    }

    /**
    *** Returns 'dft' if 's' is blank, otherwise 's'
    **/
    public static String blankDefault(String s, String dft)
    {
        return StringTools.isBlank(s)? dft : s;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if the list contains the String (case-sensitive). A null list gives false.
    **/
    public static boolean contains(String list[], String s)
    {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if ((list[i] == null)? (s == null) : list[i].equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
    *** Returns true if any row of the table holds the String in column 'col'. Short rows are skipped.
    **/
    public static boolean contains(String table[][], int col, String s)
    {
        if ((table != null) && (col >= 0)) {
            for (int i = 0; i < table.length; i++) {
                if ((table[i] != null) && (col < table[i].length) && StringTools.contains(new String[] { table[i][col] }, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------

    /**
    *** Parses a decimal or "0x" hex integer, returning 'dft' when unparseable
    **/
    public static int parseInt(String s, int dft)
    {
        long v = StringTools.parseLong(s, Long.MIN_VALUE);
        return ((v == Long.MIN_VALUE) || (v < Integer.MIN_VALUE) || (v > Integer.MAX_VALUE))? dft : (int)v;
    }

    /**
    *** Parses a decimal or "0x" hex long, returning 'dft' when unparseable
    **/
    public static long parseLong(String s, long dft)
    {
        String v = StringTools.trim(s);
        try {
            boolean neg = v.startsWith("-");
            String  u   = (neg || v.startsWith("+"))? v.substring(1) : v;
            if (u.startsWith("0x") || u.startsWith("0X")) {
                long h = Long.parseLong(u.substring(2), 16);
                return neg? -h : h;
            }
            return Long.parseLong(v.startsWith("+")? u : v);
        } catch (NumberFormatException nfe) {
            return dft;
        }
    }

    /**
    *** Parses a Number or String as a long, returning 'dft' for null or unparseable values
    **/
    public static long parseLong(Object o, long dft)
    {
        if (o instanceof Number) {
            return ((Number)o).longValue();
        }
        return (o != null)? StringTools.parseLong(o.toString(), dft) : dft;
    }

    /**
    *** Parses a double (Locale independent), returning 'dft' when unparseable
    **/
    public static double parseDouble(String s, double dft)
    {
        String v = StringTools.trim(s);
        try {
            double d = Double.parseDouble(v);
            return Double.isNaN(d)? dft : d;
        } catch (NumberFormatException nfe) {
            return dft;
        }
    }

    /**
    *** Parses a Number or String as a double, returning 'dft' for null or unparseable values
    **/
    public static double parseDouble(Object o, double dft)
    {
        if (o instanceof Number) {
            return ((Number)o).doubleValue();
        }
        return (o != null)? StringTools.parseDouble(o.toString(), dft) : dft;
    }

    /**
    *** Parses "true"/"false" (also yes/no, on/off, 1/0), returning 'dft' when blank or unknown
    **/
    public static boolean parseBoolean(String s, boolean dft)
    {
        String v = StringTools.trim(s).toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
            return true;
        } else
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
            return false;
        }
        return dft;
    }

    /**
    *** Parses a Boolean or String as a boolean, returning 'dft' for null or unknown values
    **/
    public static boolean parseBoolean(Object o, boolean dft)
    {
        if (o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        }
        return (o != null)? StringTools.parseBoolean(o.toString(), dft) : dft;
    }

    // ------------------------------------------------------------------------

    /**
    *** Formats a double with exactly 'dec' decimals, '.' as the decimal point and no grouping
    **/
    public static String formatDouble(double v, int dec)
    {
        java.math.BigDecimal bd = new java.math.BigDecimal(Double.isNaN(v) || Double.isInfinite(v)? 0.0 : v);
        return bd.setScale((dec > 0)? dec : 0, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
    *** Returns the uppercase hex value, zero-padded to bits/4 digits (negative values are masked to 'bits')
    **/
    public static String toHexString(long v, int bits)
    {
        int digits = (bits > 0)? ((bits + 3) / 4) : 1;
        if ((v < 0L) && (bits > 0) && (bits < 64)) {
            v &= (1L << bits) - 1L;
        }
        String h = Long.toHexString(v).toUpperCase();
        StringBuffer sb = new StringBuffer();
        for (int i = h.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(h).toString();
    }

    // ------------------------------------------------------------------------

    /**
    *** Parses whitespace-separated "key=value" pairs (keys kept as given). Never returns null.
    *** A token without '=' is stored as a key with an empty value.
    **/
    public static Properties parseProperties(String s)
    {
        Properties props = new Properties();
        String tok[] = StringTools.trim(s).split("\\s+");
        for (int i = 0; i < tok.length; i++) {
            if (tok[i].length() > 0) {
                int p = tok[i].indexOf("=");
                if (p > 0) {
                    props.setProperty(tok[i].substring(0,p), tok[i].substring(p+1));
                } else
                if (p < 0) {
                    props.setProperty(tok[i], "");
                }
            }
        }
        return props;
    }

    /**
    *** Compares dot-separated versions part by part (numerically where both parts are numeric)
    *** @return <0, 0, or >0
    **/
    public static int compareVersions(String a, String b)
    {
        String pa[] = StringTools.trim(a).split("\\.");
        String pb[] = StringTools.trim(b).split("\\.");
        for (int i = 0; (i < pa.length) || (i < pb.length); i++) {
            String sa = (i < pa.length)? pa[i].trim() : "0";
            String sb = (i < pb.length)? pb[i].trim() : "0";
            long   na = StringTools.parseLong(sa, -1L);
            long   nb = StringTools.parseLong(sb, -1L);
            int    c  = ((na >= 0L) && (nb >= 0L))? ((na < nb)? -1 : (na > nb)? 1 : 0) : sa.compareTo(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
    *** Percent-encodes text for a URL query value (UTF-8; unreserved A-Za-z0-9-_.~ kept; space as %20)
    **/
    public static String encodeUrlText(String s)
    {
        StringBuffer sb = new StringBuffer();
        byte b[] = ((s != null)? s : "").getBytes(UTF8);
        for (int i = 0; i < b.length; i++) {
            char c = (char)(b[i] & 0xFF);
            if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')) ||
                (c == '-') || (c == '_') || (c == '.') || (c == '~')) {
                sb.append(c);
            } else {
                sb.append('%').append(HEX.charAt((c >> 4) & 0xF)).append(HEX.charAt(c & 0xF));
            }
        }
        return sb.toString();
    }

    /**
    *** Converts bytes (UTF-8) to a String ("" for null)
    **/
    public static String toStringValue(byte b[])
    {
        return (b != null)? new String(b, UTF8) : "";
    }

    // ------------------------------------------------------------------------

}
