/*
 * Handles bill files on disk: it makes a working directory, downloads a zip into it, unpacks it
 * and finds the detail CSV. It then reads that CSV as trimmed rows and can delete the directory
 * afterward. The path that downloadFile returns is what readCSVFileData takes, and deleteDir
 * removes what downloadFile wrote.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.csv.CsvRow;
import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 账单文件工具：下载压缩包、解压、读取 CSV、删除目录
 */
public class FileUtils {

    /**
     * 拼接目录并创建，返回带分隔符结尾的路径
     */
    public static String getPath(String path, String dir) {
        File file = FileUtil.mkdir(new File(path, dir));
        // The trailing separator lets callers append a file name directly.
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * 下载 zip 账单到 path 并解压（GBK 文件名），返回明细 CSV（非汇总）的路径，无则返回 null
     */
    public static String downloadFile(String path, String url) {
        File zip = HttpUtil.downloadFileFromUrl(url, FileUtil.file(path, "bill.zip"));
        // Entry names are decoded as GBK, so Chinese names inside the archive come out readable.
        File dir = ZipUtil.unzip(zip, FileUtil.file(path, "bill"), CharsetUtil.CHARSET_GBK);
        // The method returns the first .csv whose name does not contain 汇总. If several match,
        // which one comes first depends on the file listing order.
        for (File csv : FileUtil.loopFiles(dir, f -> f.getName().endsWith(".csv") && !f.getName().contains("汇总"))) {
            return csv.getAbsolutePath();
        }
        return null;
    }

    /**
     * 读取 GBK 编码的 CSV，每行各列去空白
     */
    public static List<List<String>> readCSVFileData(String filePath) {
        List<List<String>> lists = new ArrayList<>();
        for (CsvRow row : CsvUtil.getReader().read(FileUtil.file(filePath), CharsetUtil.CHARSET_GBK).getRows()) {
            List<String> line = new ArrayList<>();
            // Every cell is trimmed, so padded fields compare as plain values.
            row.forEach(cell -> line.add(cell.trim()));
            lists.add(line);
        }
        return lists;
    }

    /**
     * 删除目录及其内容
     */
    public static void deleteDir(String path) {
        FileUtil.del(path);
    }
}
