/*
 * Exports annotated entities with easypoi and streams any workbook to the HTTP response as a
 * download. exportExcel builds the workbook and hands it to downLoadExcel. downLoadExcel picks the
 * file suffix, sets the headers, then writes and closes the output stream.
 */
package com.tormeria.wisdommedical.util;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel 导出工具（easypoi）
 */
public class ExcelUtils {

    /**
     * 按注解实体导出并下载
     */
    public static void exportExcel(List<?> list, String title, String sheetName, Class<?> pojoClass, String fileName,
                                   boolean isCreateHeader, HttpServletResponse response) {
        ExportParams exportParams = new ExportParams(title, sheetName);
        // When false, easypoi leaves the column header rows out of the sheet.
        exportParams.setCreateHeadRows(isCreateHeader);
        downLoadExcel(fileName, response, ExcelExportUtil.exportExcel(exportParams, pojoClass, list));
    }

    /**
     * 将工作簿写入响应，文件名 UTF-8 编码（.xls 或 .xlsx 按工作簿类型）
     */
    public static void downLoadExcel(String fileName, HttpServletResponse response, Workbook workbook) {
        try {
            // HSSF workbooks are the older binary format and get .xls; every other Workbook type
            // is named .xlsx.
            String suffix = workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx";
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(fileName + suffix, "UTF-8").replaceAll("\\+", "%20"));
            workbook.write(response.getOutputStream());
            // The headers are already set before the first write, and closing the stream ends the
            // response body.
            response.getOutputStream().close();
        } catch (IOException e) {
            // The error is wrapped as unchecked, so neither method declares IOException.
            throw new UncheckedIOException(e);
        }
    }
}
