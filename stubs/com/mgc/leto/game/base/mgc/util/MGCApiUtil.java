// Stand-in for the mini-game SDK's coin API (host program, not served): answers at once from
// what the host (or a test) set.
package com.mgc.leto.game.base.mgc.util;

import android.content.Context;

import com.mgc.leto.game.base.http.HttpCallbackDecode;
import com.mgc.leto.game.base.mgc.bean.GetUserCoinResultBean;

public class MGCApiUtil {
    public static String userCoinError; // non-null: the fetch fails with this message

    public static void getUserCoin(Context context, HttpCallbackDecode<GetUserCoinResultBean> callback) {
        if (userCoinError != null) {
            callback.onFailure("-1", userCoinError);
        } else {
            callback.onDataSuccess(new GetUserCoinResultBean());
        }
    }
}
