// Stand-in for the Flutter embedding's FlutterActivity, which is not served here: a plain Activity
// that lets MainActivity open. Nothing of Flutter is rebuilt.
package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Unlike Flutter's FlutterActivity, this starts no FlutterEngine and shows no Flutter view.
 */
public class FlutterActivity extends Activity {
}
