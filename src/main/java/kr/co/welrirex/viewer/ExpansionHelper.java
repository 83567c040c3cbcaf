/*
 * Builds names and paths for expansion files under an Android/obb/<package> folder, and checks a
 * saved file by its byte size.
 */
package kr.co.welrirex.viewer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ExpansionHelper {
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        // For example, a main file with version code 12 and package a.b gives main.12.a.b.obb.
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        // 파일이 존재하면 크기를 확인해 정상적인 파일인지 확인
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            // A file with the wrong length counts as missing, and it is deleted when the caller
            // asks for that.
            if (file.length() == fileSize) {
                return true;
            } else if (deleteFileOnMismatch) {
                // 크기가 맞지 않는 파일은 삭제
                file.delete();
            }
        }
        return false;
    }

    public static String generateSaveFileName(Context c, String filename) {
        return getSaveFilePath(c) + File.separator + filename;
    }

    public static String getSaveFilePath(Context c) {
        String path;
        // From Android 11 on, the folder sits under the app's own external files directory;
        // earlier versions use the shared external storage root.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            path =  c.getExternalFilesDir(null).getAbsolutePath() + EXP_PATH + c.getPackageName();
        } else {
            path = Environment.getExternalStorageDirectory().toString() + EXP_PATH + c.getPackageName();
        }

        return path;
    }
}
