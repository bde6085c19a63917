/*
 * Builds the EasyExcel cell style strategy for exported sheets: a grey, centred, non-wrapping
 * 12-point DejaVu header and a white 12-point Calibri body.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.stereotype.Component;

/**
 * @description: excel工具类
 */
@Component
public class EasyExcelUtil {

    /**
     * Static, so it can be called without the component bean; each call builds a new strategy
     * instance.
     */
    public static HorizontalCellStyleStrategy getStyleStrategy()
    {
        //头的策略
        WriteCellStyle headWriteCellStyle = new WriteCellStyle();
        headWriteCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        WriteFont headWriteFont = new WriteFont();
        // Header and body use the same 12-point size; only the font name and the fill differ.
        headWriteFont.setFontHeightInPoints((short)12);
        headWriteFont.setFontName("DejaVu");
        headWriteCellStyle.setWriteFont(headWriteFont);
        headWriteCellStyle.setWrapped(false);
        // Alignment is set only for the header; body cells keep EasyExcel's defaults.
        headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        headWriteCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        //内容的策略
        WriteCellStyle contentWriteCellStyle = new WriteCellStyle();
        contentWriteCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        WriteFont contentWriteFont = new WriteFont();
        contentWriteFont.setFontHeightInPoints((short)12);
        contentWriteFont.setFontName("Calibri");
        contentWriteCellStyle.setWriteFont(contentWriteFont);
        // HorizontalCellStyleStrategy applies the first style to head rows and the second to every
        // content row.
        HorizontalCellStyleStrategy horizontalCellStyleStrategy = new HorizontalCellStyleStrategy(headWriteCellStyle,contentWriteCellStyle);
        return horizontalCellStyleStrategy;
    }
}
