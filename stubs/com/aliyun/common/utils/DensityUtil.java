// Stand-in for the Aliyun video SDK's com.aliyun.common.utils.DensityUtil (not served).
package com.aliyun.common.utils;

import android.content.Context;

public class DensityUtil {

    public static int px2dip(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
