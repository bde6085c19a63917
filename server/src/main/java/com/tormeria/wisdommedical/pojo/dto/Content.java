/*
 * Models one XML record of seven string values, mapped by JAXB field access to the elements CODE,
 * ITEM_NAME, RESULT, RANGE, UNIT, NORMAL_FLAG and Decision, with every field also marked
 * @JsonIgnore. The getters and setters hold no logic and need no call order. equals, canEqual and
 * hashCode together give value semantics over all seven fields, with two nulls counting as equal.
 * Instances can therefore serve as set members or map keys, as long as they are not changed while
 * stored.
 */
package com.tormeria.wisdommedical.pojo.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Content {
    @JsonIgnore
    @XmlElement(name = "CODE")
    private String CODE;
    @JsonIgnore
    @XmlElement(name = "ITEM_NAME")
    private String ITEM_NAME;
    @JsonIgnore
    @XmlElement(name = "RESULT")
    private String RESULT;
    @JsonIgnore
    @XmlElement(name = "RANGE")
    private String RANGE;
    @JsonIgnore
    @XmlElement(name = "UNIT")
    private String UNIT;
    @JsonIgnore
    @XmlElement(name = "NORMAL_FLAG")
    private String NORMAL_FLAG;
    /**
     * The element name is Decision in mixed case while the Java field is lower-case. XML names are
     * case-sensitive, so an element spelled DECISION would not bind here.
     */
    @JsonIgnore
    @XmlElement(name = "Decision")
    private String decision;

    /**
     * @return CODE
     */
    public String getCODE() {
        return this.CODE;
    }

    /**
     * @return ITEM_NAME
     */
    public String getITEM_NAME() {
        return this.ITEM_NAME;
    }

    /**
     * @return RESULT
     */
    public String getRESULT() {
        return this.RESULT;
    }

    /**
     * @return RANGE
     */
    public String getRANGE() {
        return this.RANGE;
    }

    /**
     * @return UNIT
     */
    public String getUNIT() {
        return this.UNIT;
    }

    /**
     * @return NORMAL_FLAG
     */
    public String getNORMAL_FLAG() {
        return this.NORMAL_FLAG;
    }

    /**
     * @return decision
     */
    public String getDecision() {
        return this.decision;
    }

    /**
     * @param CODE
     */
    public void setCODE(final String CODE) {
        this.CODE = CODE;
    }

    /**
     * @param ITEM_NAME
     */
    public void setITEM_NAME(final String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    /**
     * @param RESULT
     */
    public void setRESULT(final String RESULT) {
        this.RESULT = RESULT;
    }

    /**
     * @param RANGE
     */
    public void setRANGE(final String RANGE) {
        this.RANGE = RANGE;
    }

    /**
     * @param UNIT
     */
    public void setUNIT(final String UNIT) {
        this.UNIT = UNIT;
    }

    /**
     * @param NORMAL_FLAG
     */
    public void setNORMAL_FLAG(final String NORMAL_FLAG) {
        this.NORMAL_FLAG = NORMAL_FLAG;
    }

    /**
     * @param decision
     */
    public void setDecision(final String decision) {
        this.decision = decision;
    }

    /**
     * Compares all seven fields in declaration order and returns false at the first mismatch. Each
     * comparison is null-safe, so null equals only null, and non-null values use String.equals,
     * which is case-sensitive.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Content)) {
            return false;
        } else {
            Content other = (Content)o;
            // Asking the other object's canEqual keeps equality symmetric: a subclass that
            // overrides canEqual to reject plain Content makes this check fail from both sides.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The labeled block runs the same null-safe test written with breaks. Leaving the
                // block by break means the values matched; falling through to the return means
                // they differ.
                label95: {
                    Object this$CODE = this.getCODE();
                    Object other$CODE = other.getCODE();
                    if (this$CODE == null) {
                        if (other$CODE == null) {
                            break label95;
                        }
                    } else if (this$CODE.equals(other$CODE)) {
                        break label95;
                    }

                    return false;
                }

                Object this$ITEM_NAME = this.getITEM_NAME();
                Object other$ITEM_NAME = other.getITEM_NAME();
                if (this$ITEM_NAME == null) {
                    if (other$ITEM_NAME != null) {
                        return false;
                    }
                } else if (!this$ITEM_NAME.equals(other$ITEM_NAME)) {
                    return false;
                }

                Object this$RESULT = this.getRESULT();
                Object other$RESULT = other.getRESULT();
                if (this$RESULT == null) {
                    if (other$RESULT != null) {
                        return false;
                    }
                } else if (!this$RESULT.equals(other$RESULT)) {
                    return false;
                }

                label74: {
                    Object this$RANGE = this.getRANGE();
                    Object other$RANGE = other.getRANGE();
                    if (this$RANGE == null) {
                        if (other$RANGE == null) {
                            break label74;
                        }
                    } else if (this$RANGE.equals(other$RANGE)) {
                        break label74;
                    }

                    return false;
                }

                label67: {
                    Object this$UNIT = this.getUNIT();
                    Object other$UNIT = other.getUNIT();
                    if (this$UNIT == null) {
                        if (other$UNIT == null) {
                            break label67;
                        }
                    } else if (this$UNIT.equals(other$UNIT)) {
                        break label67;
                    }

                    return false;
                }

                Object this$NORMAL_FLAG = this.getNORMAL_FLAG();
                Object other$NORMAL_FLAG = other.getNORMAL_FLAG();
                if (this$NORMAL_FLAG == null) {
                    if (other$NORMAL_FLAG != null) {
                        return false;
                    }
                } else if (!this$NORMAL_FLAG.equals(other$NORMAL_FLAG)) {
                    return false;
                }

                Object this$decision = this.getDecision();
                Object other$decision = other.getDecision();
                if (this$decision == null) {
                    if (other$decision != null) {
                        return false;
                    }
                } else if (!this$decision.equals(other$decision)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Content;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field as result * 59 + fieldHash, using 43 for a null
        // field, in the same order as equals so equal objects get equal hashes. With all seven
        // fields null the running value goes 102, 6061, 357642, 21100921, 1244954382, then wraps
        // past the int range to 437864549 and ends at 64204658. The overflow is ordinary int
        // wrap-around, not an error.
        int PRIME = 59;
        int result = 1;
        Object $CODE = this.getCODE();
        result = result * 59 + ($CODE == null ? 43 : $CODE.hashCode());
        Object $ITEM_NAME = this.getITEM_NAME();
        result = result * 59 + ($ITEM_NAME == null ? 43 : $ITEM_NAME.hashCode());
        Object $RESULT = this.getRESULT();
        result = result * 59 + ($RESULT == null ? 43 : $RESULT.hashCode());
        Object $RANGE = this.getRANGE();
        result = result * 59 + ($RANGE == null ? 43 : $RANGE.hashCode());
        Object $UNIT = this.getUNIT();
        result = result * 59 + ($UNIT == null ? 43 : $UNIT.hashCode());
        Object $NORMAL_FLAG = this.getNORMAL_FLAG();
        result = result * 59 + ($NORMAL_FLAG == null ? 43 : $NORMAL_FLAG.hashCode());
        Object $decision = this.getDecision();
        result = result * 59 + ($decision == null ? 43 : $decision.hashCode());
        return result;
    }

    /**
     * Lists every field, including nulls, which print as the text null. The label for the last
     * field is decision, not the XML name Decision.
     */
    public String toString() {
        return "Content(CODE=" + this.getCODE() + ", ITEM_NAME=" + this.getITEM_NAME() + ", RESULT=" + this.getRESULT() + ", RANGE=" + this.getRANGE() + ", UNIT=" + this.getUNIT() + ", NORMAL_FLAG=" + this.getNORMAL_FLAG() + ", decision=" + this.getDecision() + ")";
    }
}
