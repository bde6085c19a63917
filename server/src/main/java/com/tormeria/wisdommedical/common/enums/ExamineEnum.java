/*
 * Fixed set of questionnaire options, each pairing a string code from "1" to "7" with its Chinese
 * display text; the static getDisplay(String) turns a stored code back into that text.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 流调问卷选项
 */
public enum  ExamineEnum {
    One("1", "14天内有国内中、高风险地区或其他有病例报告社区的旅行史或届既往史"),
    two("2", "14天内曾接触过来自国内中、高风险地区或来自有病例报告社区的发热或有呼吸道症状的患者"),
    three("3", "14天内小范围（如家庭、办公室、学校班级等场所）有无出现2例及以上发热和/或呼吸道症状的病例"),
    four("4", "14天内与新型冠状病毒感染者有接触史。新型冠状病毒感染者是指核酸检测阳性者"),
    five("5", "14天内有发热、乏力、干咳、鼻塞、流涕和腹泻等相关症状"),
    six("6", "14天内有境外旅行史、既往史或与归国(来华)人员接触史"),
    seven("7", "健康码异常")
   ;
    private String value;
    private String display;

    /**
     * 按value索引的枚举映射。
     */
    private static Map<String, ExamineEnum> valueMap = new HashMap();

    static{
        for(ExamineEnum e: ExamineEnum.values()){
            valueMap.put(e.value, e);
        }
    }

    ExamineEnum(String value, String display){
        this.value = value;
        this.display = display;
    }

    public String getValue(){
        return this.value;
    }

    public String getDisplay(){
        return this.display;
    }

    /**
     * Scans values() in declaration order and compares against each constant's code, so a null or
     * unknown code such as "8" yields null instead of throwing.
     */
    public static String getDisplay(final String value){
        for(ExamineEnum e: ExamineEnum.values()){
            if(e.value.equals(value)) {
                return e.display;
            }
        }
        return null;
    }

}
