/*
 * Declares a string-keyed property store with one presence check and get/set pairs for String,
 * boolean, int, long and double, where every getter takes a default value dft alongside the key.
 */
package org.valletia.client.gtc;

public interface PropertyProvider
{

    public boolean hasProperty(String key);

    public String getString(String key, String dft);
    public void setString(String key, String val);
    
    public boolean getBoolean(String key, boolean dft);
    public void setBoolean(String key, boolean val);

    public int getInt(String key, int dft);
    public void setInt(String key, int val);

    public long getLong(String key, long dft);
    public void setLong(String key, long val);

    public double getDouble(String key, double dft);
    public void setDouble(String key, double val);
    
}
