/*
 * Finds a writable storage root with more than 1 MiB free. Mounted external storage is preferred;
 * failing that, the mount points parsed from /system/etc/vold.fstab are tried in order, and the
 * first that is a writable directory, has the space and accepts a test directory is used.
 * getStoragePath drives the search: getFreeSpace does the size check, and listMountPoints parses
 * the text that readFileText returns. Each helper catches its own exceptions and falls back to
 * false, 0, an empty list or null.
 */
package com.example.sz_airport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {

    //是否有可用的外部存储器
    @android.annotation.SuppressLint({"NewApi"})
    private static boolean isExternalStorageAvailable() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // MEDIA_MOUNTED means mounted for reading and writing, so a read-only mount gives
                // false.
                return android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED);
            } else {
                return android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when reading the storage state threw.
        return false;
    }
    
    //获取存储路径的方法
    @android.annotation.SuppressLint({"SimpleDateFormat"})
    public static java.lang.String getStoragePath() {
        try {
            // 1048576 bytes is 1 MiB; getFreeSpace gives 0 for a directory that is not readable
            // and writable, so such a directory fails this check too.
            if ((isExternalStorageAvailable()) && (getFreeSpace(
                    android.os.Environment.getExternalStorageDirectory()) > 1048576L)) {
                return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            String mnt = null;
            // An empty list makes the loop do nothing, and the method then returns null.
            java.util.ArrayList<String> testedPaths = listMountPoints();
            for (String path : testedPaths) {
                File file = new File(path);
                if (file.isDirectory() && file.canWrite()) {
                    if (getFreeSpace(file) > 1048576L) {
                        mnt = file.getAbsolutePath();
                        // The timestamped name makes a clash with an existing directory unlikely;
                        // mkdirs returns false if the directory already exists.
                        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy_HHmmss");
                        Date curDate = new Date();
                        String timeStr = formatter.format(curDate);
                        File newdir = new File(mnt, "test_" + timeStr);
                        if (newdir.mkdirs()) {
                            // A successful mkdirs proves the mount point can be written to, so the
                            // probe directory is removed and break keeps mnt.
                            newdir.delete();
                            break;
                        }
                        // only a mount point where a directory could be created is used
                        mnt = null;
                    }
                    continue;
                }
            }
            if (mnt != null) {
                return new File(mnt).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when neither external storage nor any listed mount point qualifies, or after an
        // exception.
        return null;
    }

    //获取剩余空间的方法
    private static long getFreeSpace(java.io.File path) {
        try {
            if ((path.exists()) && (path.canRead()) && (path.canWrite())) {
                // Free bytes are block size times available blocks; both values are held in long,
                // so 4096 × 1000 gives 4,096,000 bytes with no int overflow, enough to pass the 1
                // MiB check.
                android.os.StatFs stat = new android.os.StatFs(path.getPath());
                long size = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return size * availableBlocks;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    //获取挂载点的方法
    private static java.util.ArrayList<java.lang.String> listMountPoints() {
        java.util.ArrayList<java.lang.String> list = new java.util.ArrayList();
        try {
            // readFileText joins all lines with spaces, so the whole file becomes a single
            // space-separated run of tokens.
            java.lang.String mountconfig = readFileText("/system/etc/vold.fstab");
            // When the file is not a regular file, readFileText returns null, this call throws,
            // and the empty list is returned through the catch.
            java.lang.String[] items = mountconfig.split(" ");
            for (int i = 0; i < items.length; i++) {
                // For a line such as "dev_mount sdcard /mnt/sdcard auto", items[i + 2] is
                // "/mnt/sdcard"; if too few tokens follow, the index error is caught and the paths
                // found so far are returned.
                if (items[i].contains("dev_mount")) {
                    // the mount point is the second token after "dev_mount"
                    java.lang.String mount_point = items[i + 2];

                    // Only paths that exist on the device are listed.
                    if (new java.io.File(mount_point).exists()) {
                        list.add(mount_point);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    private static java.lang.String readFileText(java.lang.String filepath) {
        // Gives null when the path is not a regular file and "" when reading fails before any line
        // is read.
        java.lang.String str = "";

        try {
            java.io.File file = new java.io.File(filepath);
            if (!file.isFile()) {
                return null;
            }
            java.io.BufferedReader br = null;
            java.io.InputStreamReader in = null;
            try {
                in = new java.io.InputStreamReader(
                        new java.io.FileInputStream(file));

                br = new java.io.BufferedReader(in);
                for (java.lang.String line = br.readLine(); line != null; line = br.readLine()) {
                    // Each line is followed by one space, which is what the split in
                    // listMountPoints relies on.
                    str = str + line + " ";
                }
                br.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the streams on the exception path as well; closing an
                // already closed reader again has no effect.
                if (br != null) {
                    try {
                        br.close();
                    } catch (java.io.IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
