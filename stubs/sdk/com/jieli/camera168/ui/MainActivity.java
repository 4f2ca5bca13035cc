// Stand-in for the dash-cam library's viewer screen: the Wi-Fi dash-cam viewer is not part of this
// build, and this screen says so.
package com.jieli.camera168.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("The dash-cam viewer is not part of this build.");
        setContentView(text);
    }
}
