// Stand-in for the channel game SDK's init settings; the real SDK can't be had.
package com.baidu.gamesdk;

public class BDGameSDKSetting {
    public enum Orientation { PORTRAIT, LANDSCAPE }
    public enum Domain { DEBUG, RELEASE }

    int appID;
    String appKey;
    public Orientation orientation;

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDomain(Domain domain) {
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
