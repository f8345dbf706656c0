/*
 * Derives every storage path of the app from one root, the MoveCall folder on primary external
 * storage, and offers file helpers that work on path strings. refresh sets all the public fields,
 * once when the class loads and again whenever a caller asks, such as after the storage permission
 * is granted. Many fields are aliases holding the same string. createStorageDirs makes the folders
 * on disk, and the helpers treat a null or empty path as nothing to do, returning false, 0, null
 * or an empty string.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用存储目录及文件操作
 * <p>
 * Directories end with a separator; the *Path names without "Dir" that are compared with
 * {@link File#getParent()} (ringPath, videoDirPath, defaultDir) have none.
 */
public class StoragePaths {
    /**
     * Public and not final: refresh overwrites them, and a string a caller copied earlier keeps
     * the old value.
     */
    public static String ROOT_DIR;
    public static String rootDir;
    public static String basePath;
    public static String appDir;
    public static String appDirPath;
    public static String storageDirPath;

    /** 下载的铃声 */
    public static String ringtoneDir;
    public static String RINGTONE_DIR;
    public static String RINGTONE_SAVE_DIR;
    public static String RINGTONE_CACHE_PATH;
    public static String dir;
    public static String path;

    /** 制作的铃声 */
    public static String ringDir;
    public static String ringDirPath;
    public static String ringPath;
    public static String makeDirPath;
    public static String makeDir;
    public static String saveDir;
    public static String diyDir;
    public static String cutDirPath;
    public static String recordDir;
    public static String recordDirPath;

    public static String tempDir;
    public static String kgTempDir;
    public static String cacheDir;
    public static String dataDir;
    public static String downloadDir;
    public static String audioDir;
    public static String coverDir;
    public static String wallpaperDir;

    /** 视频 */
    public static String videoDir;
    public static String VIDEO_DIR;
    public static String VIDEO_PATH;
    public static String videoDirPath;
    public static String defaultDir;
    public static String VIDEO_CACHE_PATH;
    public static String CALL_VIDEO_CACHE_PATH;

    public static String LOG_DIR;
    public static String STATISTIC_FILE_PATH;
    public static String STATISTIC_LOG_FILE;

    static {
        // Runs refresh once on class load, so the fields are set before any other code can read
        // them.
        refresh();
    }

    /**
     * Recomputes every path from the external storage root, for example after the storage
     * permission has been granted.
     */
    public static void refresh() {
        // For a storage root of /storage/emulated/0 this gives /storage/emulated/0/MoveCall/, and
        // every field below is built on it.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MoveCall/";
        // Chained assignment gives all five names the same string.
        ROOT_DIR = rootDir = basePath = appDir = storageDirPath = root;
        // the app folder of the KTV part (AppDirs.appRoot, FolderManager.APP_DIR)
        appDirPath = root + "BlitzKTV/";
        // Six names for the downloaded-ringtone folder, each ending in a separator so a file name
        // can be appended directly.
        ringtoneDir = RINGTONE_DIR = RINGTONE_SAVE_DIR = RINGTONE_CACHE_PATH = dir = path = root + "ringtone/";
        ringDir = ringDirPath = root + "ring/";
        ringPath = root + "ring";
        makeDirPath = makeDir = saveDir = diyDir = root + "make/";
        cutDirPath = root + "cut/";
        recordDir = recordDirPath = root + "record/";
        tempDir = root + "temp/";
        // Nested inside tempDir, giving .../MoveCall/temp/kg/.
        kgTempDir = tempDir + "kg/";
        cacheDir = root + "cache/";
        dataDir = root + "data/";
        downloadDir = root + "download/";
        audioDir = root + "audio/";
        coverDir = root + "cover/";
        wallpaperDir = root + "wallpaper/";
        videoDir = VIDEO_DIR = VIDEO_PATH = root + "video/";
        videoDirPath = defaultDir = root + "video";
        // The video caches sit inside cacheDir, so emptying cacheDir with deleteDirectory also
        // removes them.
        VIDEO_CACHE_PATH = cacheDir + "video/";
        CALL_VIDEO_CACHE_PATH = cacheDir + "callvideo/";
        LOG_DIR = root + "log/";
        // These are files, not folders: createStorageDirs makes dataDir, and the files are created
        // by whatever writes them.
        STATISTIC_FILE_PATH = dataDir + "statistic.dat";
        STATISTIC_LOG_FILE = dataDir + "statistic_log.dat";
    }

    public static String getRootPath() {
        return ROOT_DIR;
    }

    /**
     * 创建应用用到的目录
     */
    public static void createStorageDirs() {
        // One name per distinct folder, since aliases share strings; appDirPath is not listed, so
        // this method does not create BlitzKTV/.
        String[] dirs = {ringtoneDir, ringDir, makeDirPath, cutDirPath, recordDir, tempDir, kgTempDir, cacheDir,
                dataDir, downloadDir, audioDir, coverDir, wallpaperDir, videoDir, VIDEO_CACHE_PATH,
                CALL_VIDEO_CACHE_PATH, LOG_DIR};
        for (String d : dirs) {
            File file = new File(d);
            if (!file.exists()) {
                // mkdirs also makes missing parents, so the list order does not matter; its result
                // is not checked.
                file.mkdirs();
            }
        }
    }

    /**
     * 可用的存储根目录：外部存储及应用外部目录
     */
    public static String[] getStorageDirs(Context context) {
        List<String> dirs = new ArrayList<String>();
        // Primary external storage always comes first; the app-specific external folders follow
        // it.
        dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (context != null) {
            File[] files = context.getExternalFilesDirs(null);
            if (files != null) {
                for (File f : files) {
                    // Entries can be null for storage that is not mounted; the contains check on
                    // the absolute path keeps each folder only once.
                    if (f != null && !dirs.contains(f.getAbsolutePath())) {
                        dirs.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    /**
     * True for folders as well; isFileExist below also requires a regular file.
     */
    public static boolean fileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    public static boolean isFileExist(String filePath) {
        return fileExists(filePath) && new File(filePath).isFile();
    }

    /**
     * Only regular files are deleted; a folder or a missing path gives false.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其内容
     */
    public static boolean deleteDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        // Removes the folder itself along with everything in it, whereas deleteDirectory below
        // keeps the folder.
        return deleteRecursive(new File(dirPath));
    }

    /**
     * 清空目录内容，目录本身保留
     */
    public static void deleteDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File f : files) {
                deleteRecursive(f);
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. Only the top item's
     * result is returned, so a child that cannot be deleted shows up only as the parent's failure.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Null for an empty path; File.listFiles also gives null when the path is not a folder or
     * cannot be read.
     */
    public static File[] listFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        return new File(dirPath).listFiles();
    }

    /**
     * 文件大小，文件不存在时为0
     */
    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        // A folder counts as 0; getDirSize gives the size of a folder's contents.
        return file.isFile() ? file.length() : 0;
    }

    public static long getFileLength(String filePath) {
        return getFileSize(filePath);
    }

    /**
     * Sums the lengths of all regular files below the folder recursively; a single file gives its
     * own length and a missing path gives 0.
     */
    public static long getDirSize(File dirFile) {
        if (dirFile == null || !dirFile.exists()) {
            return 0;
        }
        if (dirFile.isFile()) {
            return dirFile.length();
        }
        long size = 0;
        File[] children = dirFile.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * 文件名（含扩展名）
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Only '/' counts as a separator: /a/b/song.mp3 gives song.mp3, and a path with no slash
        // comes back whole.
        int index = filePath.lastIndexOf('/');
        return index >= 0 ? filePath.substring(index + 1) : filePath;
    }

    /**
     * 扩展名，含点号，如 ".mp3"；没有扩展名时为空串
     */
    public static String getExtension(String filePath) {
        // Looks only at the file name, so a dot in a folder name is ignored: /a.b/song gives an
        // empty string, and clip.tar.gz gives .gz.
        String name = getFileName(filePath);
        int index = name.lastIndexOf('.');
        return index >= 0 ? name.substring(index) : "";
    }

    /**
     * Strips a "file://" scheme so the rest can be used as a file path.
     */
    public static String getRealPath(String uriPath) {
        if (uriPath != null && uriPath.startsWith("file://")) {
            return uriPath.substring("file://".length());
        }
        return uriPath;
    }

    /**
     * 创建文件；type 为 1 时先建好父目录
     */
    public static boolean createFile(String filePath, int type) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // With any other type the parent folder must already exist, or createNewFile throws and
        // false is returned.
        if (type == 1 && file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // An existing path counts as success, including an existing folder.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        // The source must be a regular file. Missing destination folders are created, and an
        // existing destination is overwritten.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath) || !new File(srcPath).isFile()) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // finally still closes both streams after this return; after a failure, part of the
            // data may already be in the destination.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 复制铃声文件，目标已存在时不覆盖
     */
    public static boolean copyRingFile(String srcPath, String destPath) {
        // Any existing destination counts as success, without checking the source or comparing
        // contents.
        if (fileExists(destPath)) {
            return true;
        }
        return copyFile(srcPath, destPath);
    }

    public static byte[] readFileBytes(String filePath) {
        // Reads the whole file into memory; gives null for a missing path, a folder or a read
        // error.
        if (!isFileExist(filePath)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 读取文本文件，文件不存在时返回null
     */
    public static String readFile(String filePath) {
        byte[] bytes = readFileBytes(filePath);
        if (bytes == null) {
            return null;
        }
        // Decoded as UTF-8; the catch covers UnsupportedEncodingException, which is an
        // IOException.
        try {
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String content, String filePath) {
        if (content == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Creates missing parent folders; the result is ignored because FileOutputStream creates
        // or truncates the file next.
        createFile(filePath, 1);
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // Replaces any earlier content of the file.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Close errors are dropped so they cannot replace the result the method has already decided.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
