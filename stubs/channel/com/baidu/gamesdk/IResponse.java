// Stand-in for the channel game SDK's result callback; the real SDK can't be had.
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
