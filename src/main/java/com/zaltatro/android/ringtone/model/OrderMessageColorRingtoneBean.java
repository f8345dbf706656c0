/*
 * Adds price, discount, member-type and flag strings to the fields inherited from
 * RingtoneBeanCode, and keeps its own storage for memLevel.
 */
package com.zaltatro.android.ringtone.model;

public class OrderMessageColorRingtoneBean extends RingtoneBeanCode{
    /**
     * A fixed serialVersionUID keeps the serialized class identity stable when compatible fields
     * are added, whenever instances are serialized.
     */
    private static final long serialVersionUID = 449059517984530983L;

    private String crbtPrice;
    private String miguDiscount;
    private String miguMemberType;
    private String miguPrice;
    private String crbtFlag;
    private String memLevel;

    public String getCrbtPrice() {
        return crbtPrice;
    }

    public void setCrbtPrice(String crbtPrice) {
        this.crbtPrice = crbtPrice;
    }

    public String getMiguDiscount() {
        return miguDiscount;
    }

    public void setMiguDiscount(String miguDiscount) {
        this.miguDiscount = miguDiscount;
    }

    public String getMiguMemberType() {
        return miguMemberType;
    }

    public void setMiguMemberType(String miguMemberType) {
        this.miguMemberType = miguMemberType;
    }

    public String getMiguPrice() {
        return miguPrice;
    }

    public void setMiguPrice(String miguPrice) {
        this.miguPrice = miguPrice;
    }

    public String getCrbtFlag() {
        return crbtFlag;
    }

    public void setCrbtFlag(String crbtFlag) {
        this.crbtFlag = crbtFlag;
    }

    /**
     * Overrides the inherited accessors, so reads and writes through a RingtoneBeanCode reference
     * use this class's memLevel field rather than whatever the parent stores.
     */
    @Override
    public String getMemLevel() {
        return memLevel;
    }

    @Override
    public void setMemLevel(String memLevel) {
        this.memLevel = memLevel;
    }
}
