/*
 * Wraps the plugin package's context and overrides three lookups. The application context returns
 * the host context, the class loader returns the plugin loader, and the layout inflater service
 * returns one inflater cloned onto this wrapper. Every other call goes to the wrapped plugin
 * context.
 */
package com.bradaza.securekeyboard.plugins.loader;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * The context a native plugin is created with: the plugin package's context (its resources and
 * layouts), with the plugin's class loader, so its own views inflate, and the host's application
 * context as application context. The host's class loader is reached through the plugin's, whose
 * parent falls back to it.
 */
public class CustomContext extends ContextWrapper {

    private final Context mHostContext;
    private final ClassLoader mPluginClassLoader;
    /**
     * Null until the first inflater request, then reused for every later one.
     */
    private LayoutInflater mLayoutInflater;

    public CustomContext(Context pPluginContext, Context pHostContext, ClassLoader pHostClassLoader, ClassLoader pPluginClassLoader) {
        super(pPluginContext);
        mHostContext = pHostContext;
        mPluginClassLoader = pPluginClassLoader;
    }

    @Override
    public Context getApplicationContext() {
        return mHostContext;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mPluginClassLoader;
    }

    /**
     * An inflater bound to this context, so views named in the plugin's layouts load through
     * getClassLoader().
     */
    @Override
    public Object getSystemService(String pName) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(pName)) {
            if (mLayoutInflater == null) {
                // Cloned from the base context's inflater; LayoutInflater.from(this) would ask
                // this method again while the field is still null.
                mLayoutInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mLayoutInflater;
        }
        return super.getSystemService(pName);
    }
}
