/*
 * Serves small HTTP endpoints under /api/v1/base/ for the front end: a fixed bundle of UI
 * configuration strings, the server's current time, hospital titles looked up by category and
 * hospital code, a database health probe, and a test call to the scheduling service. The methods
 * do not call one another and share only the injected collaborators. Every endpoint except the
 * test one wraps its result in BaseResponse.success or BaseResponse.error.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.api.ScheduleClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.schedule.QueryRegistrationCategoryReqVo;
import com.tormeria.his.model.schedule.QueryRegistrationResVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.HospitalTitleEntity;
import com.tormeria.wisdommedical.pojo.vo.GetHospitalTitleVo;
import com.tormeria.wisdommedical.service.HospitalTitleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "基础api")
@RequestMapping("/api/v1/base/")
public class BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseController.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private HospitalTitleService hospitalTitleService;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleClient scheduleClient;

    /**
     * The appCode and organCode parameters are required by the mapping but are not read in the
     * body, so every caller gets the same map whatever values it sends.
     */
    @ApiOperation(value = "预约挂号前端动态按钮获取", notes = "预约挂号前端动态按钮获取")
    @GetMapping(value = "getMenu")
    public BaseResponse<Map<String,String>> getMenu(@RequestParam(value = "appCode") String appCode, @RequestParam(value = "organCode") String organCode){
        Map<String,String> menuMap = new HashMap<>();
        // Each map value is a JSON-formatted string rather than a nested object, so the client
        // must parse it; here every entry pairs a condition string of three numbers joined by "&&"
        // with an array of button codes.
        menuMap.put("menuButton","[[\"1 && 2 && 1\",[\"qxgh\", \"goPay\"]],[\"1 && 2 && 2\",[\"qxgh\"]],[\"1 && 5 && 1\",[\"zcyy\"]],[\"1 && 5 && 2\",[\"zcyy\"]],[\"1 && 6 && 1\",[\"zcyy\"]],[\"1 && 6 && 2\",[\"zcyy\"]],[\"1 && 8 && 1\",[\"zcyy\"]],[\"1 && 8 && 2\",[\"zcyy\"]],[\"1 && 7 && 1\",[\"zcyy\"]],[\"1 && 7 && 2\",[\"zcyy\"]],[\"1 && 11 && 1\",[\"zcyy\"]],[\"1 && 11 && 2\",[\"zcyy\"]],[\"2 && 2 && 1\",[\"goPay\"]],[\"2 && 2 && 2\",[\"goPay\"]],[\"2 && 5 && 1\",[\"zcyy\"]],[\"2 && 5 && 2\",[\"zcyy\"]],[\"2 && 6 && 1\",[\"zcyy\"]],[\"2 && 6 && 2\",[\"zcyy\"]],[\"2 && 8 && 1\",[\"zcyy\"]],[\"2 && 8 && 2\",[\"zcyy\"]],[\"2 && 7 && 1\",[\"zcyy\"]],[\"2 && 7 && 2\",[\"zcyy\"]],[\"2 && 11 && 1\",[\"zcyy\"]],[\"2 && 11 && 2\",[\"zcyy\"]]]");
        // docDesc and statusDesc list the same six numeric states with a display name and colour;
        // docDesc adds a background colour, and most of its states also carry tip text.
        menuMap.put("docDesc", "[[2,{\"stateName\":\"待支付\",\"color\":\"#FF9921\",\"bgColor\":\"#FFF3CB\",\"funName\":\"deadline\"}],[7,{\"stateName\":\"已挂号\",\"color\":\"#3576E0\",\"bgColor\":\"#D6EDFF\",\"tip\":\"请您按时前往医院就诊\"}],[5,{\"stateName\":\"已取消\",\"color\":\"#FF5F5F\",\"bgColor\":\"#FFEDED\",\"tip\":\"超时未支付，预约号源已取消\"}],[8,{\"stateName\":\"已退费\",\"color\":\"#FF5F5F\",\"bgColor\":\"#FFEDED\",\"tip\":\"挂号费用已原路退回，请关注查询\"}],[6,{\"stateName\":\"已退号\",\"color\":\"#FF5F5F\",\"bgColor\":\"#FFEDED\",\"tip\":\"已申请退号，请等待款项退回\"}],[11,{\"stateName\":\"待确认\",\"color\":\"#3576E0\",\"bgColor\":\"#D6EDFF\",\"tip\":\"请等待确认挂号结果，下拉可刷新挂号状态\"}]]\n");
        menuMap.put("statusDesc", "[[2,{\"stateName\":\"待支付\",\"color\":\"#FF9921\"}],[7,{\"stateName\":\"已挂号\",\"color\":\"#3576E0\"}],[5,{\"stateName\":\"已取消\",\"color\":\"#999999\"}],[8,{\"stateName\":\"已退费\",\"color\":\"#999999\"}],[6,{\"stateName\":\"已退号\",\"color\":\"#999999\"}],[11,{\"stateName\":\"待确认\",\"color\":\"#3576E0\"}]]");
        // admDesc holds numbered notice texts: entry 1 is one long string, and entry 3 splits
        // similar text into separate lines and adds an item about same-day booking hours.
        menuMap.put("admDesc", "[[1,[\"就诊说明：1、看诊当日，请您在预约时段之前到现场就诊；2、在预约时段30分钟内未来就诊者，视为过号，若需就诊，请到导诊台，由分诊护士安排重新取号；3、当日未来就诊者，视为爽约，爽约三次，将列入预约诊疗黑名单，12个月内无法预约挂号；4、预约挂号需就诊当天方可进行线上支付，您也可以于就诊当天前往线下实体医院进行支付\",\"退号说明：1、支付完成后请您前往医院退号，不可线上退号\"]],[2,[\"当日挂号确认后，仅可于门诊人工窗口进行取消\"]],[3,[\"就诊说明：\",\"1、看诊当日，请您在预约时段之前到现场就诊；\",\"2、在预约时段30分钟内未来就诊者，视为过号，若需就诊，请到导诊台，由分诊护士安排重新取号；\",\"3、当日未来就诊者，视为爽约，爽约三次，将列入预约诊疗黑名单，12个月内无法预约挂号。\",\"4、预约挂号需就诊当天方可进行线上支付，您也可以于就诊当天前往线下实体医院进行支付\",\"5、当日挂号每日上午7:20-11:45，下午13:45-17:05之间可以进行线上挂号，其余时间无法挂号，给您带来不便敬请谅解\",\"退号说明：\",\"1、支付完成后请您前往医院退号，不可线上退号\"]]]");
        menuMap.put("hideEntry", "[\"hospitalized/patient\",\"queryInHosinfo/patient\",\"hospitalCheckBalance/patient\"]");
        menuMap.put("listUrl", "[[\"tgjzkcz\",\"/pages/patient/pages/patientList/index?origin=4\"],[\"zyfyqd\",\"/wisdomTreatment/pages/queryInHosinfo/index?queryType=2\"],[\"cxyemx\",\"/wisdomTreatment/pages/queryInHosinfo/index?queryType=3\"],[\"cxzyjl\",\"/wisdomTreatment/pages/queryInHosinfo/index?queryType=1\"]]");
        menuMap.put("queryInHosinfoTitles", "[[1,\"查询住院记录\"],[2,\"查询住院费用清单\"],[3,\"查询住院余额明细\"]]");
        menuMap.put("queryTypeJumpUrl","[[1,\"/wisdomTreatment/pages/hospticalRecordDetail/index\"],[2,\"/wisdomTreatment/pages/consumptionList/index\"],[3,\"/wisdomTreatment/pages/hospitalCheckBalance/index\"]]");
        // closeBusiness is an empty JSON array, so a client parsing it gets no entries.
        menuMap.put("closeBusiness", "[]");
        return BaseResponse.success(menuMap);
    }

    /**
     * This overloads the Java name getMenu from the endpoint above; Spring routes the two by path,
     * not by name. It returns the scheduling client's FrontResponse directly instead of wrapping
     * it in BaseResponse.
     */
    @GetMapping(value = "test")
    public FrontResponse getMenu(){
        QueryRegistrationCategoryReqVo queryRegistrationCategoryReqVo = new QueryRegistrationCategoryReqVo();
        // Requests page 1 with a page size of 99; both values are passed as strings.
        queryRegistrationCategoryReqVo.setRequestPage("1");
        queryRegistrationCategoryReqVo.setPageSize("99");
        FrontRequest<QueryRegistrationCategoryReqVo> frontRequest = new FrontRequest<>();
        // The transaction id is a fixed literal, so every call through this endpoint carries the
        // same id.
        frontRequest.setTransactionId("213123");
        frontRequest.setBody(queryRegistrationCategoryReqVo);
        FrontResponse<QueryRegistrationResVo> queryRegistrationResVoFrontResponse = scheduleClient.queryRegistrationCategory(frontRequest);
        return queryRegistrationResVoFrontResponse;
    }

    @ApiOperation(value = "查询当前时间", notes = "查询当前时间")
    @GetMapping("/getCurrentDate")
    public BaseResponse<Date> getCurrentDate() {
        // new Date() is read on the server, so clients receive the server clock rather than their
        // own.
        return BaseResponse.success(new Date());
    }


    @ApiOperation(value = "获取医院职称列表", notes = "获取医院职称列表")
    @GetMapping("/getHospitalTitle")
    public BaseResponse<List<HospitalTitleEntity>> getHospitalTitle(@Valid GetHospitalTitleVo getHospitalTitleVo, BindingResult bindingResult) {
        // BindingResult must directly follow the @Valid parameter for Spring to hand validation
        // errors to this method instead of throwing; when there are errors, only the first field
        // error's default message is returned.
        if (bindingResult.hasErrors()) {
            // 表单校验有问题 获取校验的错误结果
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Both lookup keys come from the validated VO, so this lookup runs only after binding has
        // succeeded.
        List<HospitalTitleEntity> hospitalTitleEntityList = hospitalTitleService
                .getHospitalTitleByCategoryAndHospitalCode(getHospitalTitleVo.getCategory(), getHospitalTitleVo.getHospitalCode());
        return BaseResponse.success(hospitalTitleEntityList);
    }


    /**
     * The mapper query runs before the success text is built, so a database failure throws out of
     * this method and the success text is never returned.
     */
    @ApiOperation(value = "健康监测", notes = "健康监测")
    @GetMapping("check_health")
    @DisableAuthConfig
    public BaseResponse<String> checkHealth() {
        // 检查sql
        appointmentRecordMapper.checkHealth();
        return BaseResponse.success("智慧就医服务正常");
    }
}
