package org.valletia.client.gtc;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
*** Minimal JSON reader (one recursive-descent parser).
*** A JSON null is held as a Java null (getValueAt/getValueForName return null).
*** Blank or non-JSON text throws JSONParsingException.
**/
public class JSON
{

    // ------------------------------------------------------------------------

    public static class JSONParsingException
        extends Exception
    {
        public JSONParsingException(String msg, int pos) {
            super(msg + " [at " + pos + "]");
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** A JSON value: String, Long, Double, Boolean, _Object or _Array
    **/
    public static class _Value
    {
        private Object value = null;
        public _Value(Object v) {
            this.value = v;
        }
        public boolean isStringValue() {
            return (this.value instanceof String);
        }
        public String getStringValue(String dft) {
            return this.isStringValue()? (String)this.value : dft;
        }
        public boolean isArrayValue() {
            return (this.value instanceof _Array);
        }
        public _Array getArrayValue(_Array dft) {
            return this.isArrayValue()? (_Array)this.value : dft;
        }
        public boolean isObjectValue() {
            return (this.value instanceof _Object);
        }
        public _Object getObjectValue(_Object dft) {
            return this.isObjectValue()? (_Object)this.value : dft;
        }
        /* String, or the text of a number/boolean */
        private String _asString(String dft) {
            return ((this.value instanceof String) || (this.value instanceof Number) || (this.value instanceof Boolean))?
                this.value.toString() : dft;
        }
        private double _asDouble(double dft) {
            if (this.value instanceof Number) { return ((Number)this.value).doubleValue(); }
            return (this.value instanceof String)? StringTools.parseDouble((String)this.value, dft) : dft;
        }
        private long _asLong(long dft) {
            if (this.value instanceof Number) { return ((Number)this.value).longValue(); }
            return (this.value instanceof String)? StringTools.parseLong((String)this.value, dft) : dft;
        }
        private boolean _asBoolean(boolean dft) {
            if (this.value instanceof Boolean) { return ((Boolean)this.value).booleanValue(); }
            return (this.value instanceof String)? StringTools.parseBoolean((String)this.value, dft) : dft;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** A JSON object. A missing name, a null, or a value of the wrong type gives the default.
    **/
    public static class _Object
    {
        private LinkedHashMap<String,_Value> map = new LinkedHashMap<String,_Value>();
        public _Value getValueForName(String name) {
            return this.map.get(name);
        }
        public String getStringForName(String name, String dft) {
            _Value v = this.map.get(name);
            return (v != null)? v._asString(dft) : dft;
        }
        public double getDoubleForName(String name, double dft) {
            _Value v = this.map.get(name);
            return (v != null)? v._asDouble(dft) : dft;
        }
        public long getLongForName(String name, long dft) {
            _Value v = this.map.get(name);
            return (v != null)? v._asLong(dft) : dft;
        }
        public int getIntForName(String name, int dft) {
            return (int)this.getLongForName(name, dft);
        }
        public boolean getBooleanForName(String name, boolean dft) {
            _Value v = this.map.get(name);
            return (v != null)? v._asBoolean(dft) : dft;
        }
        public _Object getObjectForName(String name, _Object dft) {
            _Value v = this.map.get(name);
            return (v != null)? v.getObjectValue(dft) : dft;
        }
        public _Array getArrayForName(String name, _Array dft) {
            _Value v = this.map.get(name);
            return (v != null)? v.getArrayValue(dft) : dft;
        }
        /* array elements as Strings (numbers/booleans as text, others null) */
        public String[] getStringArrayForName(String name, String dft[]) {
            _Array a = this.getArrayForName(name, null);
            if (a == null) {
                return dft;
            }
            String s[] = new String[a.size()];
            for (int i = 0; i < s.length; i++) {
                _Value v = a.getValueAt(i);
                s[i] = (v != null)? v._asString(null) : null;
            }
            return s;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** A JSON array
    **/
    public static class _Array
    {
        private Vector<_Value> list = new Vector<_Value>();
        public int size() {
            return this.list.size();
        }
        public _Value getValueAt(int ndx) {
            return ((ndx >= 0) && (ndx < this.list.size()))? this.list.get(ndx) : null;
        }
        public _Object getObjectValueAt(int ndx, _Object dft) {
            _Value v = this.getValueAt(ndx);
            return (v != null)? v.getObjectValue(dft) : dft;
        }
        public _Array getArrayValueAt(int ndx, _Array dft) {
            _Value v = this.getValueAt(ndx);
            return (v != null)? v.getArrayValue(dft) : dft;
        }
        public double getDoubleValueAt(int ndx, double dft) {
            _Value v = this.getValueAt(ndx);
            return (v != null)? v._asDouble(dft) : dft;
        }
        /* elements as doubles (0.0 where not numeric) */
        public double[] getDoubleArray() {
            double d[] = new double[this.list.size()];
            for (int i = 0; i < d.length; i++) {
                d[i] = this.getDoubleValueAt(i, 0.0);
            }
            return d;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Parses a JSON object
    **/
    public static _Object parse_Object(String json)
        throws JSONParsingException
    {
        Object v = new JSON(json)._parseRoot();
        if (!(v instanceof _Object)) {
            throw new JSONParsingException("Not a JSON object", 0);
        }
        return (_Object)v;
    }

    /**
    *** Parses a JSON array
    **/
    public static _Array parse_Array(String json)
        throws JSONParsingException
    {
        Object v = new JSON(json)._parseRoot();
        if (!(v instanceof _Array)) {
            throw new JSONParsingException("Not a JSON array", 0);
        }
        return (_Array)v;
    }

    // ------------------------------------------------------------------------

    private String text = null;
    private int    pos  = 0;

    private JSON(String text)
    {
        this.text = (text != null)? text : "";
    }

    private Object _parseRoot()
        throws JSONParsingException
    {
        Object v = this._parseValue();
        if (this._skipWS() >= 0) {
            throw new JSONParsingException("Unexpected text after JSON value", this.pos);
        }
        return v;
    }

    /* skip whitespace, return next char (or -1 at end) */
    private int _skipWS()
    {
        while ((this.pos < this.text.length()) && Character.isWhitespace(this.text.charAt(this.pos))) {
            this.pos++;
        }
        return (this.pos < this.text.length())? this.text.charAt(this.pos) : -1;
    }

    private Object _parseValue()
        throws JSONParsingException
    {
        int ch = this._skipWS();
        if (ch == '{') {
            this.pos++;
            _Object obj = new _Object();
            while (this._skipWS() != '}') {
                if (this._skipWS() != '"') {
                    throw new JSONParsingException("Expected member name", this.pos);
                }
                String name = (String)this._parseValue();
                if (this._skipWS() != ':') {
                    throw new JSONParsingException("Expected ':'", this.pos);
                }
                this.pos++;
                Object v = this._parseValue();
                obj.map.put(name, (v != null)? new _Value(v) : null);
                if (this._skipWS() == ',') { this.pos++; } else
                if (this._skipWS() != '}') { throw new JSONParsingException("Expected ',' or '}'", this.pos); }
            }
            this.pos++;
            return obj;
        } else
        if (ch == '[') {
            this.pos++;
            _Array arr = new _Array();
            while (this._skipWS() != ']') {
                Object v = this._parseValue();
                arr.list.add((v != null)? new _Value(v) : null);
                if (this._skipWS() == ',') { this.pos++; } else
                if (this._skipWS() != ']') { throw new JSONParsingException("Expected ',' or ']'", this.pos); }
            }
            this.pos++;
            return arr;
        } else
        if (ch == '"') {
            StringBuffer sb = new StringBuffer();
            for (this.pos++; ; this.pos++) {
                if (this.pos >= this.text.length()) {
                    throw new JSONParsingException("Unterminated string", this.pos);
                }
                char c = this.text.charAt(this.pos);
                if (c == '"') {
                    this.pos++;
                    return sb.toString();
                } else
                if (c == '\\') {
                    char e = (++this.pos < this.text.length())? this.text.charAt(this.pos) : ' ';
                    switch (e) {
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'u':
                            try {
                                sb.append((char)Integer.parseInt(this.text.substring(this.pos + 1, this.pos + 5), 16));
                            } catch (RuntimeException re) {
                                throw new JSONParsingException("Invalid \\u escape", this.pos);
                            }
                            this.pos += 4;
                            break;
                        case '"': case '\\': case '/': sb.append(e); break;
                        default : throw new JSONParsingException("Invalid escape", this.pos);
                    }
                } else {
                    sb.append(c);
                }
            }
        } else
        if ((ch == '-') || ((ch >= '0') && (ch <= '9'))) {
            int start = this.pos++;
            boolean dbl = false;
            while (this.pos < this.text.length()) {
                char c = this.text.charAt(this.pos);
                if ((c == '.') || (c == 'e') || (c == 'E') || (c == '+') || ((c == '-') && dbl)) {
                    dbl = true;
                } else
                if ((c < '0') || (c > '9')) {
                    break;
                }
                this.pos++;
            }
            String num = this.text.substring(start, this.pos);
            try {
                return dbl? (Object)Double.valueOf(num) : (Object)Long.valueOf(num);
            } catch (NumberFormatException nfe) {
                try {
                    return Double.valueOf(num); // integer too large for a long
                } catch (NumberFormatException nfe2) {
                    throw new JSONParsingException("Invalid number: " + num, start);
                }
            }
        } else
        if (this.text.startsWith("true", this.pos)) {
            this.pos += 4;
            return Boolean.TRUE;
        } else
        if (this.text.startsWith("false", this.pos)) {
            this.pos += 5;
            return Boolean.FALSE;
        } else
        if (this.text.startsWith("null", this.pos)) {
            this.pos += 4;
            return null;
        }
        throw new JSONParsingException((ch < 0)? "Missing JSON value" : "Invalid JSON text", this.pos);
    }

    // ------------------------------------------------------------------------

}
