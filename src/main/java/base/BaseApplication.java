package base;

import android.app.Application;

/**
 * Base class of the app's Application: YourApplication extends it.
 */
public class BaseApplication extends Application {
}
