// Stand-in for the channel game SDK's exit listener; the real SDK can't be had.
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
