package com.bradaza.securekeyboard;

/**
 * Custom implementation of application for keyboard
 */
public class Application extends android.app.Application {
}
