// Stand-in for the channel game SDK's pay order; the real SDK can't be had.
package com.baidu.platformsdk;

public class PayOrderInfo {
    public String orderSerial;
    public String productName;
    public long totalPriceCent;
    public String extInfo;

    public void setCooperatorOrderSerial(String serial) {
        this.orderSerial = serial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    /** The exchange ratio of game currency; not shown by this stand-in. */
    public void setRatio(int ratio) {
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /** The paying user is the logged-in one here. */
    public void setCpUid(String cpUid) {
    }
}
