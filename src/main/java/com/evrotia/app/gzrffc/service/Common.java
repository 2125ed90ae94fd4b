/*
 * Stores string values by key in the app's "gzrffc" shared preferences, and offers a "safe"
 * variant that also mirrors each value to a one-line text file under /sdcard/gzrffc/cache2 and
 * reads that file back when the preference is empty. Every method catches its own exceptions and
 * reports failure as an empty string or false instead of throwing. The user identity helpers XOR
 * each character with 't' before saving through the safe path and XOR again after reading, so the
 * two calls undo each other.
 */
package com.evrotia.app.gzrffc.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Common {
	public Common() {
	}

	/**
	 * Returns "" when the context is null, the key is empty, the key is absent or the read throws,
	 * so a missing key looks the same as a stored empty value. A null key throws, because the
	 * check runs before the try.
	 */
	public static String GetCache(Context context, String strKey)
	{		//[取基本缓存数据]
		String rsstr = "";
		if (context != null && !strKey.equals(""))
		{
			try
			{
				// Mode 0 is Context.MODE_PRIVATE; all three preference helpers must use the same
				// file name to see each other's keys.
				SharedPreferences sp = context.getSharedPreferences("gzrffc", 0);
				rsstr = sp.getString(strKey, "");
			}
			catch(Exception ex)
			{
			}
			
		}
		return rsstr;
	}
	
	public static boolean SetCache(Context context, String strKey, String strValue)
	{		//[设定基本缓存数据]
		boolean isOK = false;
		if (context != null && !strKey.equals(""))
		{
			try
			{
				SharedPreferences SharedCache = context.getSharedPreferences("gzrffc", 0);
        	    SharedPreferences.Editor editor = SharedCache.edit();
        	    editor.putString(strKey, strValue);
        	    // commit() blocks until the preferences file is written, so the value is on disk
        	    // when this returns.
        	    editor.commit();
        	    isOK = true;
			}
			catch(Exception ex)
			{
			}
			
		}
		return isOK;
	}
	
	public static boolean RemoveCache(Context context, String strKey)
	{		//[删除基本缓存数据]
		boolean isOK = false;
		if (context != null && !strKey.equals(""))
		{
			try
			{
				SharedPreferences SharedCache = context.getSharedPreferences("gzrffc", 0);
        	    SharedPreferences.Editor editor = SharedCache.edit();
        	    editor.remove(strKey);
        	    editor.commit();
        	    isOK = true;
			}
			catch(Exception ex)
			{
			}
			
		}
		return isOK;
	}
	
	/**
	 * The preference write and the file write run independently and neither result is returned.
	 * The key is used directly as the file name, so it must be valid in a path.
	 */
	public static void SetSafeCache(Context context, String strKey, String strValue)
	{		//[设定安全缓存数据]
		SetCache(context, strKey, strValue);
		FileWrite("/sdcard/gzrffc/cache2/" + strKey + ".txt", strValue);
	}
	
	public static String GetSafeCache(Context context, String strKey)
	{		//[取安全缓存数据]
		String rsstr = GetCache(context, strKey);
		// The file copy is read only when the preference read gives "", whether the key was
		// missing or the read failed.
		if (rsstr.equals(""))
		{	//如果基本缓存读取到数据为空
			rsstr = FileRead("/sdcard/gzrffc/cache2/" + strKey + ".txt");
		}
		// The trim applies to both sources, so surrounding whitespace in a stored value is never
		// returned.
		return rsstr.trim();
	}
	
	/**
	 * Returns only the first line of the file. It returns "" when external storage is not mounted,
	 * the file does not exist, the file is empty or any step throws.
	 */
	public static String FileRead(String path)
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(
        		android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                return "";
            }
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            } catch (Exception ex) {
                Log.d("iws", "FileRead()  ex:" + ex);
            }
            try {
                String data = br.readLine();
                br.close();
                if (data != null) {
                    return data;
                }
            } catch (Exception ex) {
                Log.d("iws", "FileRead()  ex:" + ex);
            }
            // Closing again releases the reader on the paths where readLine threw or returned
            // null.
            try {
                br.close();
            } catch (Exception ex) {
                Log.d("iws", "FileRead()  ex:" + ex);
            }
        }
		return "";
	}
	
	/**
	 * Returns true only when the write succeeded and the close did not throw. It returns false at
	 * once when external storage is not mounted.
	 */
	public static boolean FileWrite(String path, String value)
	{
		boolean fRet = false;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist){
            OutputStreamWriter osw = null;
            try {
                //建立路径
                String[] pathArr = path.split("/");
                if (pathArr != null && pathArr.length > 0) {
                	String finalPath = "/";
                    // The loop stops before the last segment, which is the file name, so only
                    // parent directories are created.
                    for (int i = 0; i < pathArr.length - 1; i++) {
                        if (!pathArr.equals("")) {
                            finalPath += pathArr[i] + "/";
                            File pathdir = new File(finalPath);
                            if (!pathdir.exists()) {
                                // mkdir creates a single level, so the directories are made outer
                                // first. For ".../cache2/KEY.txt" it makes sdcard, then gzrffc,
                                // then cache2.
                                pathdir.mkdir();
                            }
                        }
                    }
                }
                File myCaptureFile = new File(path);
                // FileOutputStream without an append flag truncates an existing file, so each
                // write replaces the previous value.
                osw = new OutputStreamWriter(new FileOutputStream(myCaptureFile));
                
            } catch (Exception ex) {
            	Log.d("iws", "FileRead()  ex:" + ex);
            }
            //写入
            try {
            	osw.write(value, 0, value.length());
            	fRet = true;
            } catch (Exception ex) {
            	Log.d("iws", "FileRead()  ex:" + ex);
            }

            try {
            	osw.flush();
            } catch (Exception ex) {
            	Log.d("iws", "FileRead()  ex:" + ex);
            }

            try {
            	osw.close();
            } catch (Exception ex) {
            	Log.d("iws", "FileRead()  ex:" + ex);
            	// A failed close can mean unflushed data was lost, so success is withdrawn even
            	// after a good write.
            	fRet = false;
            }
        }
        return fRet;
	}
	
	public static void SetUserIdentity(Context context, String uname){	//设定用户名信息
		try{
			char[] vb = uname.toCharArray();	//取用户名缓冲
			for (int i = 0; i < vb.length; i++) {
				// Example: 'a' (0x61) ^ 't' (0x74) = 0x15, and 0x15 ^ 0x74 gives 'a' again. This
				// is why GetUserIdentity can reverse the transform with the same operation.
				vb[i] = (char)(vb[i] ^ 't');	//逐字符异或
			}
			uname = new String(vb);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		SetSafeCache(context, "MIDENTITY", uname);	//作为身份保存
	}
	
	public static String GetUserIdentity(Context context){		//取用户名信息
		String retstr = "";
		// The value read back goes through the same per-character XOR, which restores what
		// SetUserIdentity was given.
		retstr = GetSafeCache(context, "MIDENTITY");
		try{
			char[] vb = retstr.toCharArray();	//取用户名缓冲
			for (int i = 0; i < vb.length; i++) {
				vb[i] = (char)(vb[i] ^ 't');	//逐字符异或
			}
			retstr = new String(vb);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retstr;
	 }
}
