/*
 * Stand-in for androidx.core's ContextCompat (the real one is served only as an AAR): the
 * called member, handed on to Context.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
