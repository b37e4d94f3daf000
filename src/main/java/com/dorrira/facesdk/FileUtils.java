package com.dorrira.facesdk;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * The entries of the folder, files and folders alike; null when the folder is missing.
     */
    public static List<File> listFilesInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        return Arrays.asList(files);
    }
}
