// Stand-in for the common user-centre model library (not served by any registry): only the members this program calls.
package com.tormeria.common.pojo.vo.card;

public class CardDetailReqVo {
}
