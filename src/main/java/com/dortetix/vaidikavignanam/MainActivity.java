/*
 * Activity with no code of its own; it inherits everything from FlutterActivity.
 */
package com.dortetix.vaidikavignanam;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {}
