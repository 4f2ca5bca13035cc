/*
 * Keeps one shared Toast, so each show cancels the previous toast before showing the new text. A
 * null context does nothing, and a null tip only cancels.
 */
package com.caldatix.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
    private static Toast toast;
    public static void show(Context context, Object tip)
    {
        if (context == null)
            return;
        close();
        if (tip != null)
        {
            toast = Toast.makeText(context, tip.toString(), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    public static void close()
    {
        if (toast != null)
            toast.cancel();
    }
}
