/*
 * Expands an uploaded zip into a list of MultipartFile, one for each file entry. Each item is held
 * by DiskFileItemFactory in memory or in a temp file, and keeps the entry's path inside the
 * archive as its name.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.io.IoUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * zip 解压工具
 */
public class UnZipUtils {

    /**
     * 解压上传的 zip（GBK 文件名），每个文件转为 MultipartFile，getName() 为其在压缩包内的路径
     */
    public static List<MultipartFile> unZip(MultipartFile file) throws IOException {
        List<MultipartFile> files = new ArrayList<>();
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // GBK decoding is needed for Chinese entry names. The try closes the zip stream after the
        // last entry.
        try (ZipInputStream zis = new ZipInputStream(file.getInputStream(), Charset.forName("GBK"))) {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                // Directory entries hold no data, so they are skipped.
                if (entry.isDirectory()) {
                    continue;
                }
                FileItem item = factory.createItem(entry.getName(), "application/octet-stream", false, entry.getName());
                // The item's stream is closed before the item is wrapped, so its content is
                // complete. Reading the ZipInputStream stops at the end of the current entry, so
                // only this file's bytes are copied.
                try (OutputStream os = item.getOutputStream()) {
                    IoUtil.copy(zis, os);
                }
                files.add(new CommonsMultipartFile(item));
            }
        }
        return files;
    }
}
