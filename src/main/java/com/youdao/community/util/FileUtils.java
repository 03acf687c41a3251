/*
 * Static file helpers for an Android app: copying streams and files, reading text from assets or
 * storage, saving strings, unzipping with a check that entries stay inside the target, sizing and
 * deleting folders, and splitting extensions. Most paths are built from the external storage root
 * by formatPath and the to*Path methods, which append a folder constant and a relative name. An
 * archive in the temp folder is handled by name: copyFile(String), copyLevelData and
 * copyMissionData spread its unpacked folder into json, media or data folders, and clearDownDir or
 * clearDownFile remove it. Stream copies, text reads and saves print errors and return null or
 * nothing. The File-based copyFile overloads and decompress throw IOException, which
 * copyFilesInDir, copyLevelData and copyFile(String) pass on and copyDir catches.
 */
package com.youdao.community.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.tools.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * The extension separator character.
     */
    public static final char EXTENSION_SEPARATOR = '.';

    /**
     * The Unix separator character.
     */
    private static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * 引擎模型目录
     */
    private static final String ENGINE_MODEL = "BBEnglish/engine_model/";

    /**
     * 和HTK打分相关的各种文次文件目录
     */
    private static final String HTK_TEMP = "BBEnglish/engine_model/htktmp/";

    /**
     * HTK打分的各种配置文件目录
     */
    private static final String HTK_CONF = "BBEnglish/engine_model/htkconf/";

    /**
     * 用户每次使用SDK临时录音、压缩、打包等暂存的目录
     */
    private static final String CLIENT_TEMP = "BBEnglish/engine_model/clienttmp/";

    /**
     * 默认储存路径
     */
    private static final File defaultPath = Environment.getExternalStorageDirectory();

    /**
     * Writes only if outFile does not exist yet. An existing file is left untouched and the stream
     * is not read. inFile is closed here after a full copy; a copy that fails leaves no outFile.
     */
    public static final void copyFile(InputStream inFile, String outFile) {
        InputStream in = null;
        OutputStream out = null;
        // A null stream is ignored and nothing is created.
        if (inFile != null) {
            File out_file = new File(outFile);
            in = inFile;
            if (!out_file.exists()) {
                // Missing parent folders are made so FileOutputStream can open the target; if
                // mkdirs fails, the open below throws and is caught.
                File pFile = out_file.getParentFile();
                if (!pFile.exists()) {
                    pFile.mkdirs();
                }
                try {
                    out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int len;

                    // Copies in 1024-byte chunks; read returns -1 at end of stream, which the > 0
                    // test also stops on.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The output is closed first so the partial file can be deleted.
                    closeQuietly(out);
                    out_file.delete();
                } finally {
                    // These repeat closes cover an exception thrown before the explicit closes;
                    // closing an already closed stream has no effect under the Closeable contract.
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
    }

    /**
     * Replaces any existing outFile. If deleting it fails, nothing is written; a copy that fails
     * leaves no outFile.
     */
    public static final void deleteAndCopyFile(InputStream inFile, String outFile) {
        InputStream in = null;
        OutputStream out = null;
        if (inFile != null) {
            File out_file = new File(outFile);
            in = inFile;
            // Stays true when there is no old file. It turns false only when an existing target
            // cannot be deleted, which skips the whole copy.
            boolean isSuccess = true;
            if (out_file.exists()) {
                isSuccess = out_file.delete();
            }
            if (isSuccess) {
                File pFile = out_file.getParentFile();
                if (!pFile.exists()) {
                    pFile.mkdirs();
                }
                try {
                    out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int len;

                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(out);
                    out_file.delete();
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        // Null is accepted so callers can pass a stream that was never opened; close errors are
        // only printed.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyFilesInDir(String inDir, String outDir) throws IOException {
        // TextUtils.isEmpty also covers null, so either missing name returns without error.
        if (TextUtils.isEmpty(inDir) || TextUtils.isEmpty(outDir)) {
            return;
        }
        File inFileDir = new File(inDir);
        File outFile = new File(outDir);
        if (inFileDir.exists()) {
            if (!outFile.exists()) {
                // mkdir creates only the last path level.
                outFile.mkdir();
            }
            File[] files = inFileDir.listFiles();

            if (files != null) {
                for (File file : files) {
                    // copyFile(File, String) appends the name straight onto outDir, so outDir
                    // needs a trailing separator: "/x/json/" plus "a.json" gives "/x/json/a.json".
                    // Entries are not filtered by type, and the first IOException stops the loop
                    // and reaches the caller.
                    copyFile(file, outDir);
                }
            }
        }
    }

    public static final void copyFile(File inFile, String outFileDir) throws IOException {
        File outFile = new File(outFileDir);
        // Opened before the try, so a missing inFile throws FileNotFoundException before any
        // folder or file is created.
        InputStream in = new FileInputStream(inFile);
        OutputStream out = null;
        if (!outFile.exists()) {
            outFile.mkdir();
        }
        try {
            // The target is outFileDir followed directly by the file name, with no separator
            // added; an existing file there is truncated and overwritten.
            out = new FileOutputStream(outFileDir + inFile.getName());
            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed even when the copy throws, and the exception still reaches
            // the caller.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static final void copyFile(File inFile, File outFileDir) throws IOException {
        InputStream in = new FileInputStream(inFile);
        OutputStream out = null;
        // mkdirs builds every missing level, unlike the String overload's mkdir.
        if (!outFileDir.exists()) {
            outFileDir.mkdirs();
        }
        try {
            String destPath = outFileDir.getAbsolutePath() + File.separator + inFile.getName();
            // Here a separator is inserted, so outFileDir need not end with one: /x/img plus a.png
            // gives /x/img/a.png.
            out = new FileOutputStream(outFileDir.getAbsolutePath() + File.separator + inFile.getName());
            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static final String formatPath(String path) {
        // Examples: null stays null, "" becomes "/", "/sdcard" becomes "/sdcard/", and "/sdcard/"
        // is returned unchanged. Only a forward slash is checked.
        if (path == null) {

            return null;
        } else if (path.length() == 0) {

            return "/";
        } else if (path.charAt(path.length() - 1) != '/') {
            return path + "/";
        } else {
            return path;
        }
    }

    public static String toEngineModelPath(String fname) {
        // Each to*Path builder reads the storage root on every call, gives it a trailing slash,
        // then appends its folder constant and fname unchanged. With root /sdcard and fname m.bin,
        // the result is "/sdcard/" + ENGINE_MODEL + "m.bin".
        return formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + ENGINE_MODEL + fname;
    }

    public static String toHtkConfPath(String fname) {
        return formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + HTK_CONF + fname;
    }

    public static String toHtkTempPath(String fname) {
        return formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + HTK_TEMP + fname;
    }

    public static String toClientTempPath(String fname) {
        return formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + CLIENT_TEMP + fname;
    }

    public static String toSDCardPath(String fname) {
        // fname is taken relative to the root; a leading slash in it would produce a double slash.
        return formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + fname;
    }

    public static String readFromAssetsFile(Context context, String url) {
        BufferedReader reader = null;
        InputStream is = null;
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            is = context.getAssets().open(url);
            reader = new BufferedReader(new InputStreamReader(is));
            // readLine strips line terminators and none are added back, so "a\nb" reads as "ab".
            // Bytes are decoded with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening or reading the asset failed; the error has just been printed.
        return null;
    }

    public static String readFromSDCardFile(Context context, String url) {
        // url is a full path, not one relative to the storage root.
        File inFile = new File(url);
        FileReader in = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            in = new FileReader(inFile);
            reader = new BufferedReader(in);
            // Lines are joined without separators, as in readFromAssetsFile.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned for a missing file or a read error.
        return null;
    }

    public static String saveAsFileAtSDCard(String content, String path) {
        String realFileName = null;
        // Null or empty content or path skips all work and returns null.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(path)) {
            // path is relative to the root, so "notes/a.txt" becomes root/notes/a.txt. Parent
            // folders are not created; if one is missing, createNewFile throws and null is
            // returned.
            String outFile = toSDCardPath(path);
            File out = new File(outFile);
            Log.d("debug", "out: " + out.getAbsolutePath());
            if (!out.exists()) {
                try {
                    out.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    return realFileName;
                }
            } else {
                // If the delete fails, no new file is made, but FileOutputStream below still opens
                // and truncates the existing one.
                if (out.delete()) {
                    try {
                        out.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return realFileName;
                    }
                }
            }
            FileOutputStream fileOut = null;

            try {
                fileOut = new FileOutputStream(out);
                // getBytes encodes with the platform default charset.
                byte[] buffer = content.getBytes();
                fileOut.write(buffer, 0, buffer.length);
                fileOut.flush();
                // Set only after write and flush succeed, so any earlier failure leaves the result
                // null.
                realFileName = out.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return realFileName;
    }

    /**
     * Unpacks every entry of source into dest. bufferSize must be positive, because
     * BufferedOutputStream rejects zero or less. The ZipFile is closed before returning.
     */
    public static void decompress(File source, File dest, int bufferSize) throws IOException {
        ZipFile zipFile = new ZipFile(source);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // dest and any missing parents are created before entries are read.
            if (!dest.exists()) {
                dest.mkdirs();
            }
            // Canonical form resolves ".." and symbolic links, so the test below sees where an
            // entry really lands.
            String destPath = dest.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/out2/x from passing as inside
            // /data/out.
            String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                String filePath = file.getCanonicalPath();
                // An entry named "../x" resolves outside dest and aborts the unpack with an
                // IOException. Entries written before it stay on disk.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPrefix)) {
                    throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
                }
                file.getParentFile().mkdirs(); // 防止在压缩包中，先写文件，后写文件夹
                // Directory entries write nothing; only the parent folders from the mkdirs call
                // above are created.
                if (!entry.isDirectory()) {
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    try {
                        byte[] buf = new byte[bufferSize];
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(fos, bufferSize);
                            int count;
                            // Reads up to bufferSize bytes at a time until -1; an existing file at
                            // the same path is overwritten.
                            while ((count = bis.read(buf, 0, bufferSize)) != -1) {
                                bos.write(buf, 0, count);
                            }
                            bos.flush();
                            // Closing bos also closes fos. The fos.close in finally covers a
                            // failure before this point.
                            bos.close();
                        } finally {
                            fos.close();
                        }
                    } finally {
                        bis.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    public static void copyFile(String file) throws IOException {
        if (!TextUtils.isEmpty(file)) {
            // The part before the last dot names the unpacked folder: "lesson.zip" gives "lesson",
            // and a name without a dot is used whole.
            String dirChild = (file.indexOf(".") != -1) ? file.substring(0, file.lastIndexOf(".")) : file;
            String outFile = toSDCardPath("BBEnglish/temp/" + dirChild);
            // The json target ends in a slash, as copyFilesInDir needs. A missing temp folder
            // copies nothing.
            copyFilesInDir(outFile, FileUtils.toSDCardPath("BBEnglish/json/"));
        }
    }

    public static void copyLevelData(String file) throws IOException {
        if (!TextUtils.isEmpty(file)) {
            // file is used as given, so it names the unpacked folder itself, with no extension
            // stripped.
            File directory = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + file));
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                String rootDstDir = FileUtils.toSDCardPath("BBEnglish/json/");
                String imageDstDir = FileUtils.toSDCardPath("BBEnglish/medias/image/");
                String voiceDstDir = FileUtils.toSDCardPath("BBEnglish/medias/voice/");
                // Only the top level is sorted. Plain files go to the json folder, files inside
                // folders named exactly "image" or "voice" go to the matching media folder, and
                // other folders are skipped. copyFile makes each target with mkdir, so the parent
                // media folder must already exist.
                for (File fileItem : files) {
                    if (fileItem.isDirectory()) {
                        if ("image".equals(fileItem.getName())) {
                            File[] files1 = fileItem.listFiles();
                            for (File file1 : files1) {
                                // The first IOException here or below aborts all remaining copies
                                // and reaches the caller.
                                copyFile(file1, imageDstDir);
                            }
                        } else if ("voice".equals(fileItem.getName())) {
                            File[] files1 = fileItem.listFiles();
                            for (File file1 : files1) {
                                copyFile(file1, voiceDstDir);
                            }
                        }
                    } else {
                        copyFile(fileItem, rootDstDir);
                    }
                }
            }
        }
    }

    public static void copyMissionData(String file, String folder) throws IOException {
        if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(folder)) {
            File directory = new File(FileUtils.toSDCardPath("BBEnglish/data/"));
            if (!directory.exists()) {
                directory.mkdir();
            }
            File directory1 = new File(FileUtils.toSDCardPath("BBEnglish/data/" + file));
            if (!directory1.exists()) {
                directory1.mkdir();
            }
            File directory2 = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + folder));
            if (directory1.exists() && directory1.isDirectory() && directory2.exists() && directory2.isDirectory()) {
                // copyDir places the source folder inside the target, so file "m1" and folder
                // "pack" give data/m1/pack/ holding the unpacked contents. Nothing is copied when
                // the temp folder is missing.
                copyDir(directory2, directory1);
            }
        }
    }

    public static void clearDownDir(String file) {
        // file is an archive name under the temp folder, and it is deleted only if it is a plain
        // file.
        File zipFile = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + file));
        if (zipFile.exists() && !zipFile.isDirectory()) {
            zipFile.delete();
        }
        // file must contain a dot, or substring gets -1 and throws
        // StringIndexOutOfBoundsException. For "lesson.zip", the folder temp/lesson is removed as
        // well.
        String fileName = file.substring(0, file.lastIndexOf("."));
        File directory = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + fileName));
        if (directory.exists() && directory.isDirectory()) {
            delDir(directory.getAbsolutePath());
        }
    }

    public static void clearDownFile(String file) {
        // Removes only the archive and leaves any unpacked folder in place.
        File zipFile = new File(FileUtils.toSDCardPath("BBEnglish/temp/" + file));
        if (zipFile.exists() && !zipFile.isDirectory()) {
            zipFile.delete();
        }
    }

    public static void copyDir(File srcDir, File targetDir) {
        try {
            // The source folder is recreated by name inside targetDir, so copying /t/pack into /d
            // yields /d/pack. mkdir needs targetDir to exist already.
            File createDir = new File(targetDir + File.separator + srcDir.getName());
            if (!createDir.exists()) {
                createDir.mkdir();
            }

            // 源文件夹
            File[] currentFiles = srcDir.listFiles();
            // Files go through copyFile(File, File), and folders recurse one level deeper.
            for (int i = 0; i < currentFiles.length; i++) {
                if (currentFiles[i].isFile()) { // 复制文件
                    copyFile(currentFiles[i], createDir); // 复制文件
                } else if (currentFiles[i].isDirectory()) { // 复制目录
                    copyDir(currentFiles[i], createDir);
                }
            }
        } catch (Exception e) {
            // Each call catches its own exceptions. A failure ends that folder's loop, but the
            // parent call carries on with its next entry, and the caller sees only a printed
            // trace.
            e.printStackTrace();
        }
    }

    public static void delDir(String dir_path) {
        File mDir = new File(dir_path);
        // A missing path or a plain file is ignored.
        if (mDir.exists() && mDir.isDirectory()) {
            if (mDir.listFiles().length == 0) {
                mDir.delete();
            } else {
                // 递归删除子目录及文件
                File[] temp = mDir.listFiles();
                // Depth first: a subfolder is emptied by the recursive call before its own delete,
                // since File.delete removes a folder only when it is empty.
                for (File file : temp) {
                    if (file.isDirectory()) {
                        delDir(file.getAbsolutePath());
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                }
                mDir.delete();
            }
            // A fresh File re-checks the path and tries once more. Delete failures are never
            // reported.
            mDir = new File(dir_path);
            if (mDir.exists() && mDir.isDirectory()) {
                mDir.delete();
            }
        }
    }

    public static int compareFileSize(String path, long size) {
        // Result codes: -1 for an empty path or a missing file, 2 when the file is smaller than
        // size, 0 when equal, 1 when larger. A 100-byte file against size 200 gives 2.
        int flag = -1;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                long fileSize = file.length();
                if (fileSize < size) {
                    flag = 2;
                } else if (fileSize == size) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            }
        }
        return flag;
    }

    /**
     * 清除临时目录
     */
    public static void clearTrash() {
        // An empty fname yields the client temp folder itself, ending in a slash.
        String tempPath = FileUtils.toClientTempPath("");
        delGenAudioFile(tempPath);
    }

    public static void delGenAudioFile(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Only files directly in the folder are checked; subfolders are not entered, and a
            // path that is not a folder does nothing.
            if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                for (File subF : fileList) {
                    // delete results are ignored.
                    if (subF.isFile() && isTrashFile(subF.getName())) {
                        subF.delete();
                    }
                }
            }
        }
    }

    /**
     * 判断文件是不是录音或录像目录中残留的临时文件
     */
    private static boolean isTrashFile(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return false;

        // The suffix test is case sensitive, so "take.wav" is removed while "take.WAV" is kept.
        return (fileName.endsWith(".wav")
                || fileName.endsWith(".mp3")
                || fileName.endsWith(".raw")
                || fileName.endsWith(".di")
                || fileName.endsWith(".gram")
                || fileName.endsWith(".wdnet")
                || fileName.endsWith(".rec")
                || fileName.endsWith(".mlf"));
    }

    /**
     * 获取目录文件大小
     */
    public static long getDirSize(File dir) {

        // null or a non-folder gives 0.
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                // A subfolder adds the length File reports for the folder entry itself, plus the
                // recursive total of its contents.
                dirSize += file.length();
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }


    /**
     * 获取文件大小
     */
    public static long getFileSize(File file) {
        if (file == null)
            return 0;
        // File.length returns 0 for a missing file, so a missing file and an empty file look the
        // same here.
        return file.length();
    }

    /**
     * Get external storage directories beyond the API level 8.
     *
     * @return list of external storage directories
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static List<File> getExternalStorageDirectoriesBeyondApi8() {
        List<File> ret = new ArrayList<File>();
        String mountDir = "/mnt/";
        File mountDirFile = new File(mountDir);
        File file[] = mountDirFile.listFiles();
        boolean isDefaultPathAdded = false;
        // The default root's total and usable space serve as its fingerprint while the mount
        // folder is scanned.
        long dSpace = defaultPath.getTotalSpace();
        long dUsable = defaultPath.getUsableSpace();

        for (int i = 0; i < file.length; i++) {
            File f = file[i];
            long space = f.getTotalSpace();
            // Mounts under 2,000,000,000 bytes of total space are skipped, as are mounts that are
            // not both readable and writable.
            if (space < 2000000000l) {
                continue;
            }
            if (f.canRead() && f.canWrite()) {
                long usable = f.getUsableSpace();
                // A mount whose totals match the default root is taken as the same volume, and the
                // default path is listed in its place. Other mounts are listed as found.
                if (dSpace == space && dUsable == usable) {
                    ret.add(defaultPath);
                    isDefaultPathAdded = true;
                } else {
                    ret.add(f);
                    continue;
                }
            } else {
                continue;
            }
        }
        // Appends the default root when no mount matched it.
        if (ret.size() == 0 || !isDefaultPathAdded) {
            ret.add(defaultPath);
        }
        return ret;
    }

    /**
     * Get external storage directories. The returned list will always contain at
     * least one directory.
     *
     * @return list of external storage directories
     */
    private static List<File> getExternalStorageDirectories() {
        List<File> ret = null;
        // API levels below 9 list only the default root, with no scan.
        if (Build.VERSION.SDK_INT < 9) {
            ret = new ArrayList<File>();
            ret.add(Environment.getExternalStorageDirectory());
        } else {
            ret = getExternalStorageDirectoriesBeyondApi8();
        }
        return ret;
    }

    /**
     * <p>
     * Returns the index of the last directory separator character, which is
     * either a Unix or a Windows separator.
     * </p>
     *
     * @param filename the filename to find the last path separator in, null returns
     *                 -1
     * @return the index of the last separator character, or -1 if there is no such
     * character
     */
    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        // Checking both styles handles mixed paths: "a\\b/c" gives 3, the later of 1 and 3.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * <p>
     * Returns the index of the last extension separator character, which is a
     * dot.
     * </p>
     * <p>
     * This method also checks that there is no directory separator after the
     * last dot. To do this it uses {@link #indexOfLastSeparator(String)} which
     * will handle a file in either Unix or Windows format.
     * </p>
     * <p>
     * The output will be the same irrespective of the machine that the code is
     * running on.
     *
     * <pre>
     * a.b.txt     --&gt; 3
     * a.b.c.txt   --&gt; 5
     * a.b.c       --&gt; 3
     * a/b/c       --&gt; -1
     * a.b/c       --&gt; -1
     * a/b/c.txt   --&gt; 5
     * </pre>
     *
     * </p>
     *
     * @param filename the filename to find the last extension separator in, null
     *                 returns -1
     * @return the index of the last extension separator character, or -1 if there
     * is no such character
     */
    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot at index 0, as in ".cfg", is returned as 0, so the whole name counts as the
        // extension.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * <p>
     * Removes the extension from a filename.
     * </p>
     * <p>
     * This method returns the textual part of the filename before the last dot.
     * There must be no directory separator after the dot. The output will be
     * the same irrespective of the machine that the code is running on.
     * </p>
     * <pre>
     * foo.txt    --&gt; foo
     * a\b\c.jpg  --&gt; a\b\c
     * a\b\c      --&gt; a\b\c
     * a.b\c      --&gt; a.b\c
     * </pre>
     *
     * @param filename the filename to query, null returns null
     * @return the filename minus the extension
     */
    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        // "dir/a.tar.gz" loses only ".gz" and becomes "dir/a.tar"; ".cfg" becomes the empty
        // string.
        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }
}
