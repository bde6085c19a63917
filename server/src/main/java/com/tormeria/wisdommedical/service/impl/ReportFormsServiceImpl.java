/*
 * Serves outpatient and inpatient charge reports from MyBatis mappers. The two day-report methods
 * page the detail query with PageHelper and copy each entity into a response type. They then stamp
 * every row with totals from separate summary queries and rebuild a PageInfo around the converted
 * rows. The two fee-detail methods return the first row of their query, or an empty entity when
 * there is none. Totals are formatted by amount.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.tormeria.wisdommedical.mapper.HospitalDayReportMapper;
import com.tormeria.wisdommedical.mapper.HospitalFeeDetailMapper;
import com.tormeria.wisdommedical.mapper.OutpatientDayReportMapper;
import com.tormeria.wisdommedical.mapper.OutpatientFeeDetailsMapper;
import com.tormeria.wisdommedical.model.HospitalDayReportEntity;
import com.tormeria.wisdommedical.model.HospitalFeeDetailEntity;
import com.tormeria.wisdommedical.model.OutpatientDayReportEntity;
import com.tormeria.wisdommedical.model.OutpatientFeeDetailsEntity;
import com.tormeria.wisdommedical.pojo.vo.repsvo.HospitalDayReportRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientDayReportRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;
import com.tormeria.wisdommedical.service.ReportFormsService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 门诊/住院收费报表
 */
@Service
public class ReportFormsServiceImpl implements ReportFormsService {

    @Autowired
    private OutpatientDayReportMapper outpatientDayReportMapper;

    @Autowired
    private OutpatientFeeDetailsMapper outpatientFeeDetailsMapper;

    @Autowired
    private HospitalDayReportMapper hospitalDayReportMapper;

    @Autowired
    private HospitalFeeDetailMapper hospitalFeeDetailMapper;

    /**
     * 门诊报表查询: 当前页明细, 每行带上总计、收费小记、退费小记
     */
    @Override
    public PageInfo<OutpatientDayReportRes> getOutpatientDayReport(OutpatientDayReportReq outpatientReq) {
        // PageHelper pages only the first query run after startPage on this thread. The detail
        // query must therefore come directly after it, and the summary queries that follow run
        // unpaged.
        PageHelper.startPage(outpatientReq.getPageNum(), outpatientReq.getPageSize());
        List<OutpatientDayReportEntity> list = outpatientDayReportMapper.getOutpatientDayReport(outpatientReq);
        // PageInfo is built from the list the mapper returned, since that list carries the total
        // and page counts. The converted list made below does not carry them.
        PageInfo<OutpatientDayReportEntity> pageInfo = new PageInfo<>(list);
        // The summary queries get no request argument, so the totals stay the same whatever
        // filters the page query uses. Every row on the page carries the same three values.
        String totalAccount = amount(outpatientDayReportMapper.getTotalPaymentAmount());
        String chargeNotes = amount(outpatientDayReportMapper.getTotalPaymentAmountByStatus());
        String refundNotes = amount(outpatientDayReportMapper.getTotalRefundAmountByStatus());
        List<OutpatientDayReportRes> resList = BeanUtil.copyToList(list, OutpatientDayReportRes.class);
        for (OutpatientDayReportRes res : resList) {
            res.setTotalAccount(totalAccount);
            res.setChargeNotes(chargeNotes);
            res.setRefundNotes(refundNotes);
        }
        PageInfo<OutpatientDayReportRes> result = new PageInfo<>();
        // Copies page number, size, total and the other paging fields but skips "list", which is
        // set to the converted rows next.
        BeanUtil.copyProperties(pageInfo, result, "list");
        result.setList(resList);
        return result;
    }

    /**
     * 门诊收费日报: 取查询结果第一行
     */
    @Override
    public OutpatientFeeDetailsEntity getOutpatientFeeDetails(OutpatientDayReportReq outpatientReq) {
        List<OutpatientFeeDetailsEntity> list = outpatientFeeDetailsMapper.getoutpatientFeeDetails(outpatientReq);
        // A null first element is treated like an empty result, so callers never receive null.
        if (CollUtil.isEmpty(list) || list.get(0) == null) {
            return new OutpatientFeeDetailsEntity();
        }
        return list.get(0);
    }

    /**
     * 住院报表查询: 当前页明细, 每行带上金额总计
     */
    @Override
    public PageInfo<HospitalDayReportRes> getHospitalDayReport(OutpatientDayReportReq hospitalDayReq) {
        // Same order rule as the outpatient report: startPage must sit directly before the detail
        // query.
        PageHelper.startPage(hospitalDayReq.getPageNum(), hospitalDayReq.getPageSize());
        List<HospitalDayReportEntity> list = hospitalDayReportMapper.getHospitalDayReport(hospitalDayReq);
        PageInfo<HospitalDayReportEntity> pageInfo = new PageInfo<>(list);
        // One unfiltered total is computed and copied onto every row of the page.
        String paymentTotal = amount(hospitalDayReportMapper.getTotalPaymentAmount());
        List<HospitalDayReportRes> resList = BeanUtil.copyToList(list, HospitalDayReportRes.class);
        for (HospitalDayReportRes res : resList) {
            res.setPaymentTotal(paymentTotal);
        }
        PageInfo<HospitalDayReportRes> result = new PageInfo<>();
        BeanUtil.copyProperties(pageInfo, result, "list");
        result.setList(resList);
        return result;
    }

    /**
     * 住院收费日报: 取查询结果第一行
     */
    @Override
    public HospitalFeeDetailEntity getHospitalFeeDetails(OutpatientDayReportReq outpatientReq) {
        List<HospitalFeeDetailEntity> list = hospitalFeeDetailMapper.getHospitalFeeDetails(outpatientReq);
        if (CollUtil.isEmpty(list) || list.get(0) == null) {
            return new HospitalFeeDetailEntity();
        }
        return list.get(0);
    }

    /**
     * 金额合计转字符串, 无数据时为 0.00
     */
    private static String amount(BigDecimal value) {
        // toPlainString avoids scientific notation, so a sum held as 1.5E+3 prints as "1500". The
        // scale is kept, so 12.5 stays "12.5" rather than "12.50".
        return value == null ? "0.00" : value.toPlainString();
    }
}
