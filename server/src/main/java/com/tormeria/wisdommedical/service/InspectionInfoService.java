/*
 * Declares a service interface with no methods, so a reference of this type exposes only Object's
 * members.
 */
package com.tormeria.wisdommedical.service;

public interface InspectionInfoService  {


}
