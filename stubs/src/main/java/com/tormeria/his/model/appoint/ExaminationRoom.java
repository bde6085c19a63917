// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import java.util.List;
import lombok.Data;

@Data
public class ExaminationRoom {
    private Datas datas;

    @Data
    public static class Datas {
        private List<ExaminationRoomItemRes> items;
        private String roomId;
    }
}
