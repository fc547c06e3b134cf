// Stand-in for AndroidX's component activity.
package activity;

import android.app.Activity;

/**
 * An activity that owns a back dispatcher.
 */
public class BaseComponentActivity extends Activity {
}
