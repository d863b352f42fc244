// Stand-in for Fabric, the loader of kits such as Crashlytics: with records the kits started, in order.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static final List<Object> kits = new ArrayList<>();

    public static void with(Context context, Object... kits) {
        // Kits are recorded, not started.
        Fabric.kits.addAll(Arrays.asList(kits));
        Log.d("Fabric", "started " + Arrays.toString(kits));
    }
}
