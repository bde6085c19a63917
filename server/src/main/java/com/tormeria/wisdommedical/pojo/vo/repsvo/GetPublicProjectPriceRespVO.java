/*
 * Declares a response type that has no fields or methods of its own.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

public class GetPublicProjectPriceRespVO {


}
