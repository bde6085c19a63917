package com.tormeria.wisdommedical.pojo.vo;

import java.io.Serializable;

import lombok.Data;

/*
 * @Description:排队数据的返回类
 */
@Data
public class WaitingQueueResVO implements Serializable {
    /**
     * 科室名称
     */
    private String departmentName;
    /**
     * 科室code
     */
    private String departmentCode;
    /**
     * 当前就诊医生
     */
    private String doctorName;
    /**
     * 医生code
     */
    private String doctorCode;
    /**
     * 患者总数
     */
    private int totalNumber;
    /**
     * 选定患者前面等待人数
     */
    private int currentWaitNum;
    /**
     * 当前患者姓名
     */
    private String currentPatientName;
    /**
     * 当前患者code
     */
    private String currentPatientCode;
    /**
     * 当前患者sourceiD
     */
    private String currentSourceCode;
    /**
     * 当前患者总序号
     */
    private String currentQueueNumber;
    /**
     * 当前患者序号前缀
     */
    private String currentSortNumberStr;
    /**
     * 当前号源出诊类型 1 专家号 0 普通号
     */
    private String currentCategory;
    /**
     * 当前排队午别
     */
    private String currentNoonType;
    /**
     * 选定患者名称
     */
    private String patientName;
    /**
     * 选定患者code
     */
    private String patientCode;
    /**
     * 选定患者sourceid
     */
    private String sourceCode;
    /**
     * 选定患者状态
     */
    private String sourceState;
    /**
     * 选定患者出诊类型 1 专家号 0 普通号
     */
    private String sourceCategory;
    /**
     * 选定患者总序号
     */
    private String queueNumber;
    /**
     * 选定患者序号前缀
     */
    private String sortNumberStr;
    /**
     * 当前排队位置
     */
    private String currentQueuePosition;
    /**
     * 选定患者午别
     */
    private String noonType;
    /**
     * 患者时间查询返回
     */
    private String activityTime;
    /**
     * 活动信息
     */
    private String activity;
    /**
     * 排队人数
     */
    private String queuePeopleNumber;
    /**
     * 最后排队状态
     */
    private String queueLastState;
}
