/*
 * Exposes basic GET endpoints under /api/v1/base/: a fixed menu configuration for the appointment
 * front end, the server's current time, a hospital title list filtered by validated query
 * parameters, and a health check that touches the database. Each handler wraps its payload in
 * BaseResponse.success, except that the title lookup returns BaseResponse.error when validation
 * fails. No handler keeps state between calls, and the menu data is rebuilt from string literals
 * on every request.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.api.ScheduleClient;
import com.tormeria.framework.response.BaseResponse;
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
     * Builds a map of nine fixed keys to JSON text, and the result is the same for every appCode
     * and organCode. Each value is a string rather than a parsed structure, so the client must
     * parse each one itself.
     */
    @ApiOperation(value = "预约挂号前端动态按钮获取", notes = "预约挂号前端动态按钮获取")
    @GetMapping("getMenu")
    public BaseResponse<Map<String, String>> getMenu(@RequestParam("appCode") String appCode,
                                       @RequestParam("organCode") String organCode) {
        //返回的数据集合
        String menuButton = "menuButton";
        // Each local variable only names a map key, and its value equals the variable name.
        String docDesc = "docDesc";
        String statusDesc= "statusDesc";
        String hideEntry= "hideEntry";
        String admDesc = "admDesc";
        String listUrl = "listUrl";
        String queryInHosinfoTitles= "queryInHosinfoTitles";
        String queryTypeJumpUrl= "queryTypeJumpUrl";
        String closeBusiness= "closeBusiness";
        // A HashMap does not keep insertion order, so key order in the serialized response is not
        // guaranteed.
        Map<String, String> menuMap = new HashMap<>();
        // menuButton is a JSON array of pairs. The first element is three numbers joined by " &&
        // ", and the second is a list of button codes such as qxgh, goPay or zcyy. For example, "1
        // && 2 && 1" maps to both qxgh and goPay, while "2 && 2 && 1" maps only to goPay.
        menuMap.put(menuButton,"[[\"1 && 2 && 1\",[\"qxgh\", \"goPay\"]],[\"1 && 2 && 2\",[\"qxgh\"]],[\"1 && 5 && 1\",[\"zcyy\"]],[\"1 && 5 && 2\",[\"zcyy\"]],[\"1 && 6 && 1\",[\"zcyy\"]],[\"1 && 6 && 2\",[\"zcyy\"]],[\"1 && 8 && 1\",[\"zcyy\"]],[\"1 && 8 && 2\",[\"zcyy\"]],[\"1 && 7 && 1\",[\"zcyy\"]],[\"1 && 7 && 2\",[\"zcyy\"]],[\"1 && 11 && 1\",[\"zcyy\"]],[\"1 && 11 && 2\",[\"zcyy\"]],[\"2 && 2 && 1\",[\"goPay\"]],[\"2 && 2 && 2\",[\"goPay\"]],[\"2 && 5 && 1\",[\"zcyy\"]],[\"2 && 5 && 2\",[\"zcyy\"]],[\"2 && 6 && 1\",[\"zcyy\"]],[\"2 && 6 && 2\",[\"zcyy\"]],[\"2 && 8 && 1\",[\"zcyy\"]],[\"2 && 8 && 2\",[\"zcyy\"]],[\"2 && 7 && 1\",[\"zcyy\"]],[\"2 && 7 && 2\",[\"zcyy\"]],[\"2 && 11 && 1\",[\"zcyy\"]],[\"2 && 11 && 2\",[\"zcyy\"]]]");
        // docDesc pairs a numeric state (2, 5, 6, 7, 8, 11) with a style object holding stateName,
        // color, bgColor and either funName or tip; only state 2 carries funName. This literal
        // ends with a newline character, unlike the other values.
        menuMap.put(docDesc,"[[2,{\"stateName\":\"\u5f85\u652f\u4ed8\",\"color\":\"#FF9921\",\"bgColor\":\"#FFF3CB\",\"funName\":\"deadline\"}],[7,{\"stateName\":\"\u5df2\u6302\u53f7\",\"color\":\"#3576E0\",\"bgColor\":\"#D6EDFF\",\"tip\":\"\u8bf7\u60a8\u6309\u65f6\u524d\u5f80\u533b\u9662\u5c31\u8bca\"}],[5,{\"stateName\":\"\u5df2\u53d6\u6d88\",\"color\":\"#FF5F5F\",\"bgColor\":\"#FFEDED\",\"tip\":\"\u8d85\u65f6\u672a\u652f\u4ed8\uff0c\u9884\u7ea6\u53f7\u6e90\u5df2\u53d6\u6d88\"}],[8,{\"stateName\":\"\u5df2\u9000\u8d39\",\"color\":\"#FF5F5F\",\"bgColor\":\"#FFEDED\",\"tip\":\"\u6302\u53f7\u8d39\u7528\u5df2\u539f\u8def\u9000\u56de\uff0c\u8bf7\u5173\u6ce8\u67e5\u8be2\"}],[6,{\"stateName\":\"\u5df2\u9000\u53f7\",\"color\":\"#FF5F5F\",\"bgColor\":\"#FFEDED\",\"tip\":\"\u5df2\u7533\u8bf7\u9000\u53f7\uff0c\u8bf7\u7b49\u5f85\u6b3e\u9879\u9000\u56de\"}],[11,{\"stateName\":\"\u5f85\u786e\u8ba4\",\"color\":\"#3576E0\",\"bgColor\":\"#D6EDFF\",\"tip\":\"\u8bf7\u7b49\u5f85\u786e\u8ba4\u6302\u53f7\u7ed3\u679c\uff0c\u4e0b\u62c9\u53ef\u5237\u65b0\u6302\u53f7\u72b6\u6001\"}]]\n");
        // statusDesc uses the same six state numbers as docDesc, but each object has only
        // stateName and color. States 5, 6 and 8 use #999999 here instead of the #FF5F5F used in
        // docDesc.
        menuMap.put(statusDesc,"[[2,{\"stateName\":\"\u5f85\u652f\u4ed8\",\"color\":\"#FF9921\"}],[7,{\"stateName\":\"\u5df2\u6302\u53f7\",\"color\":\"#3576E0\"}],[5,{\"stateName\":\"\u5df2\u53d6\u6d88\",\"color\":\"#999999\"}],[8,{\"stateName\":\"\u5df2\u9000\u8d39\",\"color\":\"#999999\"}],[6,{\"stateName\":\"\u5df2\u9000\u53f7\",\"color\":\"#999999\"}],[11,{\"stateName\":\"\u5f85\u786e\u8ba4\",\"color\":\"#3576E0\"}]]");
        // hideEntry is a flat JSON array of three path strings.
        menuMap.put(hideEntry,"[\"hospitalized/patient\",\"queryInHosinfo/patient\",\"hospitalCheckBalance/patient\"]");
        // admDesc maps the numbers 1, 2 and 3 to arrays of text lines. Entry 1 holds two long
        // strings, entry 2 holds one, and entry 3 splits its text into eight separate items.
        menuMap.put(admDesc,"[[1,[\"\u5c31\u8bca\u8bf4\u660e\uff1a1\u3001\u770b\u8bca\u5f53\u65e5\uff0c\u8bf7\u60a8\u5728\u9884\u7ea6\u65f6\u6bb5\u4e4b\u524d\u5230\u73b0\u573a\u5c31\u8bca\uff1b2\u3001\u5728\u9884\u7ea6\u65f6\u6bb530\u5206\u949f\u5185\u672a\u6765\u5c31\u8bca\u8005\uff0c\u89c6\u4e3a\u8fc7\u53f7\uff0c\u82e5\u9700\u5c31\u8bca\uff0c\u8bf7\u5230\u5bfc\u8bca\u53f0\uff0c\u7531\u5206\u8bca\u62a4\u58eb\u5b89\u6392\u91cd\u65b0\u53d6\u53f7\uff1b3\u3001\u5f53\u65e5\u672a\u6765\u5c31\u8bca\u8005\uff0c\u89c6\u4e3a\u723d\u7ea6\uff0c\u723d\u7ea6\u4e09\u6b21\uff0c\u5c06\u5217\u5165\u9884\u7ea6\u8bca\u7597\u9ed1\u540d\u5355\uff0c12\u4e2a\u6708\u5185\u65e0\u6cd5\u9884\u7ea6\u6302\u53f7\uff1b4\u3001\u9884\u7ea6\u6302\u53f7\u9700\u5c31\u8bca\u5f53\u5929\u65b9\u53ef\u8fdb\u884c\u7ebf\u4e0a\u652f\u4ed8\uff0c\u60a8\u4e5f\u53ef\u4ee5\u4e8e\u5c31\u8bca\u5f53\u5929\u524d\u5f80\u7ebf\u4e0b\u5b9e\u4f53\u533b\u9662\u8fdb\u884c\u652f\u4ed8\",\"\u9000\u53f7\u8bf4\u660e\uff1a1\u3001\u652f\u4ed8\u5b8c\u6210\u540e\u8bf7\u60a8\u524d\u5f80\u533b\u9662\u9000\u53f7\uff0c\u4e0d\u53ef\u7ebf\u4e0a\u9000\u53f7\"]],[2,[\"\u5f53\u65e5\u6302\u53f7\u786e\u8ba4\u540e\uff0c\u4ec5\u53ef\u4e8e\u95e8\u8bca\u4eba\u5de5\u7a97\u53e3\u8fdb\u884c\u53d6\u6d88\"]],[3,[\"\u5c31\u8bca\u8bf4\u660e\uff1a\",\"1\u3001\u770b\u8bca\u5f53\u65e5\uff0c\u8bf7\u60a8\u5728\u9884\u7ea6\u65f6\u6bb5\u4e4b\u524d\u5230\u73b0\u573a\u5c31\u8bca\uff1b\",\"2\u3001\u5728\u9884\u7ea6\u65f6\u6bb530\u5206\u949f\u5185\u672a\u6765\u5c31\u8bca\u8005\uff0c\u89c6\u4e3a\u8fc7\u53f7\uff0c\u82e5\u9700\u5c31\u8bca\uff0c\u8bf7\u5230\u5bfc\u8bca\u53f0\uff0c\u7531\u5206\u8bca\u62a4\u58eb\u5b89\u6392\u91cd\u65b0\u53d6\u53f7\uff1b\",\"3\u3001\u5f53\u65e5\u672a\u6765\u5c31\u8bca\u8005\uff0c\u89c6\u4e3a\u723d\u7ea6\uff0c\u723d\u7ea6\u4e09\u6b21\uff0c\u5c06\u5217\u5165\u9884\u7ea6\u8bca\u7597\u9ed1\u540d\u5355\uff0c12\u4e2a\u6708\u5185\u65e0\u6cd5\u9884\u7ea6\u6302\u53f7\u3002\",\"4\u3001\u9884\u7ea6\u6302\u53f7\u9700\u5c31\u8bca\u5f53\u5929\u65b9\u53ef\u8fdb\u884c\u7ebf\u4e0a\u652f\u4ed8\uff0c\u60a8\u4e5f\u53ef\u4ee5\u4e8e\u5c31\u8bca\u5f53\u5929\u524d\u5f80\u7ebf\u4e0b\u5b9e\u4f53\u533b\u9662\u8fdb\u884c\u652f\u4ed8\",\"5\u3001\u5f53\u65e5\u6302\u53f7\u6bcf\u65e5\u4e0a\u53487:20-11:45\uff0c\u4e0b\u534813:45-17:05\u4e4b\u95f4\u53ef\u4ee5\u8fdb\u884c\u7ebf\u4e0a\u6302\u53f7\uff0c\u5176\u4f59\u65f6\u95f4\u65e0\u6cd5\u6302\u53f7\uff0c\u7ed9\u60a8\u5e26\u6765\u4e0d\u4fbf\u656c\u8bf7\u8c05\u89e3\",\"\u9000\u53f7\u8bf4\u660e\uff1a\",\"1\u3001\u652f\u4ed8\u5b8c\u6210\u540e\u8bf7\u60a8\u524d\u5f80\u533b\u9662\u9000\u53f7\uff0c\u4e0d\u53ef\u7ebf\u4e0a\u9000\u53f7\"]]]");
        // listUrl pairs a code with a front-end route. For example, cxzyjl leads to the
        // queryInHosinfo page with queryType=1.
        menuMap.put(listUrl,"[[\"tgjzkcz\",\"/pages/patient/pages/patientList/index?origin=4\"],[\"zyfyqd\",\"/wisdomTreatment/pages/queryInHosinfo/index?queryType=2\"],[\"cxyemx\",\"/wisdomTreatment/pages/queryInHosinfo/index?queryType=3\"],[\"cxzyjl\",\"/wisdomTreatment/pages/queryInHosinfo/index?queryType=1\"]]");
        // This map and queryTypeJumpUrl share the keys 1, 2 and 3, which match the queryType
        // values in the listUrl routes. A query type therefore selects both its title and its
        // follow-up page.
        menuMap.put(queryInHosinfoTitles,"[[1,\"\u67e5\u8be2\u4f4f\u9662\u8bb0\u5f55\"],[2,\"\u67e5\u8be2\u4f4f\u9662\u8d39\u7528\u6e05\u5355\"],[3,\"\u67e5\u8be2\u4f4f\u9662\u4f59\u989d\u660e\u7ec6\"]]");
        menuMap.put(queryTypeJumpUrl,"[[1,\"/wisdomTreatment/pages/hospticalRecordDetail/index\"],[2,\"/wisdomTreatment/pages/consumptionList/index\"],[3,\"/wisdomTreatment/pages/hospitalCheckBalance/index\"]]");
        // closeBusiness is an empty JSON array.
        menuMap.put(closeBusiness,"[]");

        return BaseResponse.success(menuMap);
    }

    @ApiOperation(value = "查询当前时间", notes = "查询当前时间")
    @GetMapping("/getCurrentDate")
    public BaseResponse<Date> getCurrentDate() {
        // new Date() reads the server clock at the moment of the call, so clients get server time
        // rather than device time.
        return BaseResponse.success(new Date());
    }

    @ApiOperation(value = "获取医院职称列表", notes = "获取医院职称列表")
    @GetMapping("/getHospitalTitle")
    public BaseResponse<List<HospitalTitleEntity>> getHospitalTitle(@Valid GetHospitalTitleVo getHospitalTitleVo,BindingResult bindingResult) {
        // With a BindingResult parameter present, @Valid failures are collected instead of thrown.
        // This check turns the first field error's default message into an error response and
        // skips the lookup.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Both filters come from the validated request object, and the service result is returned
        // as is. An empty list therefore still yields a success response.
        List<HospitalTitleEntity> hospitalTitleEntityList = hospitalTitleService.getHospitalTitleByCategoryAndHospitalCode(getHospitalTitleVo.getCategory(),getHospitalTitleVo.getHospitalCode());
        return BaseResponse.success(hospitalTitleEntityList);
    }

    @ApiOperation(value = "健康监测", notes = "健康监测")
    @GetMapping("check_health")
    @DisableAuthConfig
    public BaseResponse<String> checkHealth() {
        //查询数据库
        appointmentRecordMapper.checkHealth();

        // The database call's result is discarded; only whether it completes matters. If that call
        // throws, the exception propagates and this success text is never returned.
        return BaseResponse.success("智慧就医服务正常");
    }

}
