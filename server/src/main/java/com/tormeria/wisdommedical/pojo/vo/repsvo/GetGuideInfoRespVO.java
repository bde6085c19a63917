/*
 * Response body for a guide-information lookup. It bundles the visit's patient details with four
 * separate guidance blocks (drugs, lab tests, examinations and other items), each typed by the
 * outpatient model classes. Lombok @Data generates the accessors, equals, hashCode and toString,
 * and the Swagger annotations only feed the API documentation.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.his.model.outpatient.GuideDrugVO;
import com.tormeria.his.model.outpatient.GuideExamVO;
import com.tormeria.his.model.outpatient.GuideLabVO;
import com.tormeria.his.model.outpatient.GuideOtherVO;
import com.tormeria.his.model.outpatient.PatientInfoVO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("导诊信息VO")
@Data
public class GetGuideInfoRespVO {

    @ApiModelProperty(value = "就诊信息")
    private PatientInfoVO patientInfo;

    @ApiModelProperty(value = "药品导诊信息")
    private GuideDrugVO guideDrugVO;

    @ApiModelProperty(value = "检验导诊信息")
    private GuideLabVO guideLabVO;

    @ApiModelProperty(value = "检查导诊信息")
    private GuideExamVO guideExamVO;

    @ApiModelProperty(value = "其他导诊信息")
    private GuideOtherVO guideOtherVO;
}
