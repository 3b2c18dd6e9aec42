package app.host;

import android.app.Activity;

/** The activity hosting the plugins; location settings are resolved through it. */
public class HostActivity extends Activity {}
