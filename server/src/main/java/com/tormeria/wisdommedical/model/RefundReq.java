/*
 * Holds five string values for one refund request, set and read through plain getters and setters.
 * Value-based equals, hashCode and toString all use the same five fields in the same order.
 * Nothing here parses or checks the values: an amount is kept exactly as the caller's text. The
 * object is mutable, so changing a field after using it as a map key changes its hash.
 */
package com.tormeria.wisdommedical.model;

/**
*@desc 功能描述:(退款)
*/

public class RefundReq {
    /*订单号*/
    private String outTradeNo;
    /*订单金额*/
    private String totalFee;
    /*卡号*/
    private String CardNo;
    /*机器号*/
    private String MachineNo;
    /*流水号*/
    private String Trace;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getMachineNo() {
        return MachineNo;
    }

    public String getTrace() {
        return Trace;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    /**
     * Accepts any string, including null or non-numeric text; nothing converts it to a number
     * here.
     */
    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setCardNo(String CardNo) {
        this.CardNo = CardNo;
    }

    public void setMachineNo(String MachineNo) {
        this.MachineNo = MachineNo;
    }

    public void setTrace(String Trace) {
        this.Trace = Trace;
    }

    /**
     * Two objects are equal only when all five getters return equal values, with two nulls
     * counting as equal; the first field that differs returns false without reading the rest.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RefundReq)) {
            return false;
        }
        RefundReq other = (RefundReq) o;
        // Asking the other object's canEqual keeps equality symmetric: a subclass that overrides
        // canEqual to reject plain RefundReq instances is unequal to one whichever side calls
        // equals.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$outTradeNo = getOutTradeNo();
        Object other$outTradeNo = other.getOutTradeNo();
        if (this$outTradeNo == null ? other$outTradeNo != null : !this$outTradeNo.equals(other$outTradeNo)) {
            return false;
        }
        Object this$totalFee = getTotalFee();
        Object other$totalFee = other.getTotalFee();
        if (this$totalFee == null ? other$totalFee != null : !this$totalFee.equals(other$totalFee)) {
            return false;
        }
        Object this$CardNo = getCardNo();
        Object other$CardNo = other.getCardNo();
        if (this$CardNo == null ? other$CardNo != null : !this$CardNo.equals(other$CardNo)) {
            return false;
        }
        Object this$MachineNo = getMachineNo();
        Object other$MachineNo = other.getMachineNo();
        if (this$MachineNo == null ? other$MachineNo != null : !this$MachineNo.equals(other$MachineNo)) {
            return false;
        }
        Object this$Trace = getTrace();
        Object other$Trace = other.getTrace();
        if (this$Trace == null ? other$Trace != null : !this$Trace.equals(other$Trace)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RefundReq;
    }

    /**
     * Folds the same five fields as equals, so equal objects get equal hashes. Each step is
     * result*59 plus the field's hash, or 43 for null; with every field null the steps give 102,
     * 6061, 357642, 21100921 and finally 1244954382.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $outTradeNo = getOutTradeNo();
        result = result * PRIME + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
        Object $totalFee = getTotalFee();
        result = result * PRIME + ($totalFee == null ? 43 : $totalFee.hashCode());
        Object $CardNo = getCardNo();
        result = result * PRIME + ($CardNo == null ? 43 : $CardNo.hashCode());
        Object $MachineNo = getMachineNo();
        result = result * PRIME + ($MachineNo == null ? 43 : $MachineNo.hashCode());
        Object $Trace = getTrace();
        result = result * PRIME + ($Trace == null ? 43 : $Trace.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, because plain string concatenation is used.
        return "RefundReq(outTradeNo=" + getOutTradeNo() + ", totalFee=" + getTotalFee() + ", CardNo=" + getCardNo() + ", MachineNo=" + getMachineNo() + ", Trace=" + getTrace() + ")";
    }
}
