/*
 * Relays medical technology appointment operations to a fixed HTTP service: querying booked items,
 * querying available times and updating times. Each method serialises its argument with fastjson,
 * posts it to URL plus an endpoint name, and parses the reply into a BaseResponse. Any exception
 * is printed and turned into a fixed error message. The list variants post a JSON array to the
 * same endpoints as their single-object counterparts.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalQueryReqVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalTimeQueryReqVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalUpdateReqVo;
import com.tormeria.wisdommedical.service.MedicalTecService;
import com.tormeria.wisdommedical.util.HttpUtils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MedicalTecServiceImpl implements MedicalTecService {
    /**
     * All five methods share this base, with the endpoint name appended after a slash.
     */
    static final String URL = "http://10.7.0.142:9098/medicalTecAppoint";

    /**
     *  查询患者已预约的医技项目
     */
    @Override
    public BaseResponse medicalQuery(MedicalQueryReqVo medicalQueryReqVo) {
        try{
            String result = HttpUtils.post((this.URL+ "/" + "medicalQuery"), JSON.toJSONString(medicalQueryReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseResponse.error("查询患者医技预约信息失败");
    }

    /**
     *  查询可预约医技的时间
     */
    @Override
    public BaseResponse dateQuery(MedicalTimeQueryReqVo medicalTimeQueryReqVo) {
        try {
            String result = HttpUtils.post((this.URL + "/" + "dateQuery"), JSON.toJSONString(medicalTimeQueryReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when posting or parsing throws.
        return BaseResponse.error("查询可时间修改失败");
    }

    /**
     *  修改可预约医技的时间
     */
    @Override
    public BaseResponse medicalUpdate(MedicalUpdateReqVo medicalUpdateReqVo) {
        try {
            String result = HttpUtils.post((this.URL + "/" + "medicalUpdate"), JSON.toJSONString(medicalUpdateReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseResponse.error("可预约时间修改失败");
    }

    @Override
    public BaseResponse dateQuery2(List<MedicalTimeQueryReqVo> medicalTimeQueryReqVo) {
        try {
            String result = HttpUtils.post((this.URL + "/" + "dateQuery"), JSON.toJSONString(medicalTimeQueryReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseResponse.error("查询可时间修改失败");
    }

    @Override
    public BaseResponse medicalUpdate2(List<MedicalUpdateReqVo> medicalUpdateReqVo) {
        try {
            String result = HttpUtils.post((this.URL + "/" + "medicalUpdate"), JSON.toJSONString(medicalUpdateReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseResponse.error("可预约时间修改失败");
    }
}
