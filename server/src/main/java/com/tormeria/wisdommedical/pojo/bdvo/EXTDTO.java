/*
 * Fieldless bean; Lombok equality makes every instance equal.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class EXTDTO {
}
