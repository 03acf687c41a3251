package com.youdao.dict.resourcemanager.core.utils;

import android.content.Context;

import com.youdao.dict.resourcemanager.core.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File work of the resource managers. A file downloaded into the cache dir has its place at the
 * same relative path in the resource dir beside it; a zip unpacks beside itself, its entries naming their
 * own folders, so "wenda.zip" holding "wenda/..." fills the "wenda" folder.
 */
public class ResourceUtil {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteDir(File dir) {
        clearDir(dir);
        dir.delete();
    }

    public static ArrayList<String> getAllFilesPath(File dir) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    paths.addAll(getAllFilesPath(file));
                } else {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    public static boolean isZipFile(File file) {
        return file.getName().toLowerCase().endsWith(".zip");
    }

    /**
     * Unpacks the zip into the folder; an entry that would land outside it fails the unpacking.
     */
    public static void unzipFiles(File zip, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("zip entry outside " + dir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(in, out);
                    }
                }
            }
        }
    }

    /**
     * Packs the files and folders into one zip, each under its own name.
     */
    public static void zipFiles(List<File> files, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                zip(file, file.getName(), out);
            }
        }
    }

    private static void zip(File file, String name, ZipOutputStream out) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            for (File child : children) {
                zip(child, name + "/" + child.getName(), out);
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /**
     * The folder in the resource dir that a zip downloaded into the cache fills.
     */
    public static String getDownloadZipDirInData(File downloadFile) {
        String path = pathInData(downloadFile.getPath());
        return path.substring(0, path.length() - ".zip".length());
    }

    /**
     * Where a zip unpacks: beside itself.
     */
    public static String getZipFileDir(File zipFile) {
        return zipFile.getParent();
    }

    public static void copyAssetsFileToPath(Context context, String asset, String dir, String name) throws IOException {
        new File(dir).mkdirs();
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            copy(in, out);
        }
    }

    /**
     * Moves a downloaded file from the cache to its place in the resource dir, over the old one.
     */
    public static File adjustFileFromCache(String cachePath) {
        File target = new File(pathInData(cachePath));
        target.getParentFile().mkdirs();
        target.delete();
        new File(cachePath).renameTo(target);
        return target;
    }

    /**
     * ".../downloadCache/a/b" gives ".../resources/a/b".
     */
    private static String pathInData(String cachePath) {
        String path = new File(cachePath).getPath();
        int index = path.indexOf(ResourceManager.DOWNLOAD_CACHE_DIR + File.separator);
        return path.substring(0, index) + ResourceManager.RESOURCE_DIR
                + path.substring(index + ResourceManager.DOWNLOAD_CACHE_DIR.length());
    }

    public static String readFromFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toString("UTF-8");
    }

    public static void writeToFile(String content, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
