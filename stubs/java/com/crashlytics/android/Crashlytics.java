// Stand-in for the Crashlytics SDK: the crash reporting kit; reports go nowhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
