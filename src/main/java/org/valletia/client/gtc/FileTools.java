package org.valletia.client.gtc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
*** File utility tools
**/

public class FileTools
{
    
    // ------------------------------------------------------------------------

    /**
    *** Block size used when copying streams
    **/
    private static int COPY_STREAMS_BLOCK_SIZE = 4096;
    
    // ------------------------------------------------------------------------

    /**
    *** Deletes the specified file, logging any failure using the given type name
    **/
    private static boolean _delete(File file, String fileType)
    {
        // A null or missing file counts as a successful delete.
        boolean ok = true;
        if ((file != null) && file.exists()) {
            try {
                if (!file.delete()) {
                    GTClient.PLog.e("GTC", "[fil] Unable to delete " + fileType + ": " + file);
                    ok = false;
                }
            } catch (Throwable th) {
                GTClient.PLog.e("GTC", "[fil] Error deleting " + fileType + ": " + file + " [" + th + "]");
                ok = false;
            }
        }
        return ok;
    }

    // ------------------------------------------------------------------------
 
    /**
    *** Copies a stream
    *** @param inpt  The InputStream to copy from
    *** @param outp  The OutputStream to copy to
    *** @param len   The max number of bytes to copy (negative for no limit)
    *** @return The actual number of bytes copied
    *** @throws IOException if an error occured copying the stream
    **/
    public static int copyStream(InputStream inpt, OutputStream outp, int len)
        throws IOException
    {
        // Nothing is read or flushed when a stream is null or len is 0.
        if ((inpt == null) || (outp == null) || (len == 0)) {
            return 0;
        }
        byte buf[] = new byte[COPY_STREAMS_BLOCK_SIZE]; // block size
        int totCopy = 0;
        while (true) {
            int blkLen = buf.length;
            // Shrinks the last block to the remaining byte count. With len 5000, the reads are
            // 4096 and then 904.
            if ((len > 0) && ((totCopy + blkLen) > len)) {
                blkLen = len - totCopy;
                if (blkLen <= 0) {
                    break;
                }
            }
            int readLen = inpt.read(buf, 0, blkLen);
            if (readLen < 0) {
                break;
            } else
            if (readLen <= 0) {
                // A zero-length read is retried; the loop ends only at end of stream (-1) or once
                // len bytes are copied.
                continue;
            }
            outp.write(buf, 0, readLen);
            totCopy += readLen;
            if ((len > 0) && (totCopy >= len)) {
                break;
            }
        }
        // Flushed once, also when the input ends before len bytes.
        outp.flush();
        return totCopy;
    }
    
    // ------------------------------------------------------------------------

    /**
    *** Deletes specified file/directory
    *** @param file The file to delete
    *** @return True on success, false on failure
    **/
    public static boolean delete(File file)
    {
        // java.io.File.delete removes a directory only when it is empty.
        return _delete(file, "file/directory");
    }
    
    /**
    *** Deletes specified directory
    *** @param file The directory to delete
    *** @return True on success, false on failure
    **/
    public static boolean deleteDirectory(File file)
    {
        // A missing directory counts as success; an existing path that is not a directory fails.
        boolean ok = true;
        if ((file != null) && file.exists()) {
            if (!file.isDirectory()) {
                GTClient.PLog.e("GTC", "[fil] Delete requested on not-a-directory: " + file);
                ok = false;
            } else {
                ok = _delete(file, "directory");
            }
        }
        return ok;
    }
    
    /**
    *** Deletes specified file
    *** @param file The file to delete
    *** @return True on success, false on failure
    **/
    public static boolean deleteFile(File file)
    {
        // A missing file counts as success; an existing path that is not a regular file fails.
        boolean ok = true;
        if ((file != null) && file.exists()) {
            if (!file.isFile()) {
                GTClient.PLog.e("GTC", "[fil] Delete requested on not-a-file: " + file);
                ok = false;
            } else {
                ok = _delete(file, "file");
            }
        }
        return ok;
    }

    // ------------------------------------------------------------------------
    
    /**
    *** Returns true if the named file exists and is a directory 
    **/
    public static boolean isDirectory(File file)
    {
        return ((file != null) && file.isDirectory())? true : false;
    }
    
    /**
    *** Returns true if the named file exists and is a file
    **/
    public static boolean isFile(File file)
    {
        return ((file != null) && file.isFile())? true : false;
    }   
    
    // ------------------------------------------------------------------------
    
    /**
    *** Reads the specified file if it exists, and returns the contents as 
    *** a byte array, or null if it does not exist
    **/
    public static byte[] readFile(File file)
    {
        // Null for a null, missing or unreadable file; an empty file gives a zero-length array.
        byte data[] = null;
        if (file != null) {
            if (file.isFile()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // A length of -1 reads to end of stream.
                    data = readStream(fis, -1);
                } catch (IOException ioe) {
                    GTClient.PLog.e("GTC", "[file] Unable to read file: " + file + " [" + ioe + "]");
                } finally {
                    if (fis != null) { try { fis.close(); } catch (IOException ioe) {/*ignore*/} }
                }
            } else {
                GTClient.PLog.e("GTC", "[fil] File does not exist, or is not a file: " + file);
            }
        }
        return data;
    }

    /**
    *** Reads the specified InputStream and returns the contents as 
    *** a byte array
    **/
    public static byte[] readStream(InputStream inpt, int len)
        throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileTools.copyStream(inpt, bos, len);
        return bos.toByteArray();
    }
    
    /**
    *** Scans the "/etc/hosts" file, looking for the specified host name/IP string
    *** This method will return true if the hostDomainString is contained on any line 
    *** which does not start with a comment character. 
    *** @param hostDomainString The host name/IP string to find in the "/etc/hosts" file. 
    *** @return True if the host name/IP string is found anywhere in the "/etc/hosts" file.
    **/
    public static boolean scanEtcHosts(String hostDomainString)
    {
        boolean found = false;
        
        /* read "/etc/hosts" */
        BufferedReader br = null;
        // Any failure, including a missing file or a null argument, ends the scan and returns
        // false.
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
            for (;;) {
                String line = br.readLine();
                if (line == null) { break; }
                // Lines and the search string are both lowercased. The test is a substring match.
                line = line.trim().toLowerCase();
                // The trim above also catches indented comment lines.
                if (line.startsWith("#"/*comment*/)) {
                    // skip comment
                } else
                if (line.contains(hostDomainString.toLowerCase())) {
                    found = true;
                    break;
                }
            }
        } catch (Throwable ee) {
            // inputstream not available
        } finally {
            if (br != null) { try { br.close(); } catch (Throwable t) {} }
        }
        
        return found;
    }

    // ------------------------------------------------------------------------

    /**
    *** Writes file contents to the specified file name
    **/
    public static boolean writeFile(byte data[], File file, boolean append)
    {
        // Null data or file returns false without touching the file.
        boolean ok = false;
        if ((data != null) && (file != null)) {
            FileOutputStream fos = null;
            try {
                // With append false, an existing file is truncated first.
                fos = new FileOutputStream(file, append);
                fos.write(data, 0, data.length);
                fos.flush();
                ok = true;
            } catch (Throwable th) {
                GTClient.PLog.e("GTC", "[fil] Unable to write file [" + th + "]");
            } finally {
                if (fos != null) { try{ fos.close(); }catch(Throwable t){/* ignore */} }
            }
        }
        return ok;
    }

    // ------------------------------------------------------------------------

}
