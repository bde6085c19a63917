/*
 * Groups one register object with result and upload lists; either list stays null until set.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;
import java.util.List;

@Data
public class MoveUploadInfoExtData {
    private MoveUploadInfoExtDataRegister register;
    private List<MoveUploadInfoExtDataResult> result;
    private List<MoveUploadInfoExtDataUpload> upload;
}
