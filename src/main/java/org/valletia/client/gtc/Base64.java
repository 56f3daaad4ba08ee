package org.valletia.client.gtc;

/**
*** Base64 encoding (RFC 4648 bit packing) with a caller-supplied alphabet.
**/
public class Base64
{

    // ------------------------------------------------------------------------

    /**
    *** Standard alphabet "A-Z a-z 0-9 + /" (64 characters)
    **/
    public static char Base64Alphabet[] =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
    *** URL-safe alphabet "A-Z a-z 0-9 - _" (64 characters)
    **/
    public static char Base64HttpAlpha[] =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    // ------------------------------------------------------------------------

    /**
    *** Encodes the data with the given 64-character alphabet. An incomplete final group is
    *** filled up to 4 characters with the pad char.
    **/
    public static String encode(byte data[], char alpha[], char pad)
    {
        StringBuffer sb = new StringBuffer();
        if (data != null) {
            for (int i = 0; i < data.length; i += 3) {
                int n = data.length - i; // bytes in this group (1, 2, or 3+)
                int b = ((data[i] & 0xFF) << 16) |
                        ((n > 1)? ((data[i+1] & 0xFF) << 8) : 0) |
                        ((n > 2)?  (data[i+2] & 0xFF)       : 0);
                sb.append(alpha[(b >> 18) & 0x3F]);
                sb.append(alpha[(b >> 12) & 0x3F]);
                sb.append((n > 1)? alpha[(b >> 6) & 0x3F] : pad);
                sb.append((n > 2)? alpha[b & 0x3F]        : pad);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------

}
