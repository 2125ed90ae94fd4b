/*
 * Resolves downloaded files. One helper pulls a file name out of a URL's last path segment. The
 * other maps a file category (PDF, MUSIC, WALLPAPER) to its AppData directory and searches that
 * directory for an exact name. Both return the sentinel strings FILE_NOT_FOUND or NOT_A_FILE_URL
 * instead of null, so callers compare results against those constants.
 */
package com.evrotia.app.gzrffc.util;

import android.util.Log;

import com.evrotia.app.gzrffc.bean.AppData;

import java.io.File;

public class FileUtils {

    // 文件类型
    /**
     * PDF杂志文件类型
     */
    public static final int PDF = 0x100;
    /**
     * 音乐文件类型
     */
    public static final int MUSIC = 0x110;
    /**
     * 壁纸文件类型
     */
    public static final int WALLPAPER = 0x120;

    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    public static final String NOT_A_FILE_URL = "NOT_A_FILE_URL";
    private static final String TAG = "FileUtil";

    /**
     * Takes the text after the last '/' and accepts it only if it contains a dot, e.g.
     * ".../issue/3.pdf" gives "3.pdf" while ".../issue/3" gives NOT_A_FILE_URL.
     */
    public static String getFileNameInUrl(String url) {

        String[] split = url.split("/");
        // split drops trailing empty strings, so a URL made only of slashes yields an empty array
        // here.
        if (split.length <= 0) {
            return NOT_A_FILE_URL;
        } else {
            String fileName = split[split.length - 1];
            if (fileName.contains(".")) {
                return fileName;
            } else {
                return NOT_A_FILE_URL;
            }
        }
    }

    /**
     * 通过文件类型和文件名来精确查找文件，返回文件绝对路径
     * @param category 文件类型
     * @param fileName 文件名称
     * @return 文件绝对路径
     */
    public static String getPathByFileName(int category, String fileName) {
        String dirPath = "";
        switch (category) {
            case PDF:
                dirPath = AppData.MAGAZINE_DIRECTORY;
                break;
            case MUSIC:
                dirPath = AppData.MUSIC_DIRECTORY;
                break;
            case WALLPAPER:
                dirPath = AppData.WALLPAPER_DIRECTORY;
                break;
            default:
                Log.i(TAG, FILE_NOT_FOUND);
                break;
        }
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                // The comparison is exact and case-sensitive, and the first matching entry wins.
                if (file.getName().equals(fileName)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return FILE_NOT_FOUND;
    }
}
