/*
 * Holds one consultation room's name and its patient entries, forming the room level under
 * WaitingDepartmentManager. @Data still generates accessors for the package-private list.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.wisdommedical.pojo.vo.medicalconsortium.ConsultationRoomPatientList;
import lombok.Data;

import java.util.List;

@Data
public class WaitingDeskNameManager {

    /**
     * 诊室名称
     */
    private String deskName;

    /**
     * 病患信息列表
     */
    List<ConsultationRoomPatientList> consultationRoomPatientLists;
}
