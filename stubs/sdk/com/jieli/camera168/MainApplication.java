// Stand-in for the dash-cam library's Application class (the app's TSApplication extends it).
package com.jieli.camera168;

import android.app.Application;

public class MainApplication extends Application {
}
