/*
 * Turns a list of annotated entities into a downloadable .xls response, and reads an uploaded
 * sheet back into entities, both through easypoi. Export writes straight to the servlet response.
 * Import reads the upload's stream and closes it once parsing ends.
 */
package com.tormeria.wisdommedical.util;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel 导入导出工具（easypoi）
 */
public class ExcelUtil {

    /**
     * 按注解实体导出 .xls 并下载
     */
    public static void exportExcel(List<?> list, String title, String sheetName, Class<?> pojoClass, String fileName,
                                   HttpServletResponse response) throws IOException {
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(title, sheetName), pojoClass, list);
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/vnd.ms-excel");
        // URLEncoder turns spaces into +, which browsers keep as a literal + in a file name, so
        // each + is rewritten to %20. For example, "bill 1" becomes bill%201.xls; a real + in the
        // name was already encoded as %2B, so it is not affected.
        response.setHeader("Content-Disposition", "attachment;filename="
                + URLEncoder.encode(fileName + ".xls", "UTF-8").replaceAll("\\+", "%20"));
        workbook.write(response.getOutputStream());
    }

    /**
     * 导入：无标题行，一行表头，按表头名匹配注解实体
     */
    public static <T> List<T> importExcel(MultipartFile file, Class<T> pojoClass) throws IOException {
        ImportParams params = new ImportParams();
        // With no title rows, row 0 is the header row that names the columns, and data starts on
        // the second row.
        params.setTitleRows(0);
        params.setHeadRows(1);
        try (InputStream in = file.getInputStream()) {
            return ExcelImportUtil.importExcel(in, pojoClass, params);
        } catch (IOException e) {
            // An IOException passes through unchanged, and any other parse failure is wrapped, so
            // callers only ever handle IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException("excel文件解析失败", e);
        }
    }
}
