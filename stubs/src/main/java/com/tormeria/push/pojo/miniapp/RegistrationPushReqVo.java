// Stand-in for the push service model library (not served by any registry): only the members this program calls.
package com.tormeria.push.pojo.miniapp;

public class RegistrationPushReqVo {
}
