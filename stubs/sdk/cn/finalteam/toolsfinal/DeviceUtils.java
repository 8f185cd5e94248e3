// Stand-in for ToolsFinal's device helper (used with the GalleryFinal stand-in).
package cn.finalteam.toolsfinal;

import android.content.Context;

public class DeviceUtils {
    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
