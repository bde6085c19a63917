// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

/**
 * Contract only: the program binds it with its own @FeignClient interface.
 */
public interface ScheduleApi {
}
