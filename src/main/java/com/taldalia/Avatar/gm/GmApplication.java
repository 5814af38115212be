/*
 * An empty Application subclass that adds nothing to the platform's Application behaviour.
 */
package com.taldalia.Avatar.gm;

import android.app.Application;

public class GmApplication extends Application {

}
