// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import lombok.Data;

@Data
public class ReervationConfirmRes {
    private String resultCode;
    private String notice;
    private String regId;
    private String roomName;
}
