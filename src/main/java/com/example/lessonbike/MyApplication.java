/*
 * Empty Application subclass that adds nothing to the platform Application.
 */
package com.example.lessonbike;

import android.app.Application;

public class MyApplication extends Application {
}
