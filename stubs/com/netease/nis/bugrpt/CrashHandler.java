// Stand-in for the crash reporter's CrashHandler (served by no registry): records that it was set
// up and reports nothing.
package com.netease.nis.bugrpt;

import android.content.Context;

public class CrashHandler {

    public static Context context;

    public static void init(Context context) {
        CrashHandler.context = context;
    }
}
