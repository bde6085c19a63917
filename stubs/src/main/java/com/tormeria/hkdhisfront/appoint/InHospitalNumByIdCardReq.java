// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

public class InHospitalNumByIdCardReq {
}
