/*
 * A class loader that delegates to two other loaders, in order.
 */
package com.bradaza.securekeyboard.plugins.loader;

/**
 * Finds a class with the first loader, and with the second when the first has none.
 */
public class MultipleClassLoader extends ClassLoader {

    private final ClassLoader mFirst;
    private final ClassLoader mSecond;

    public MultipleClassLoader(ClassLoader pFirst, ClassLoader pSecond) {
        // No parent: only the boot classes are looked up before the two loaders.
        super(null);
        mFirst = pFirst;
        mSecond = pSecond;
    }

    @Override
    protected Class<?> findClass(String pName) throws ClassNotFoundException {
        try {
            return mFirst.loadClass(pName);
        } catch (ClassNotFoundException e) {
            return mSecond.loadClass(pName);
        }
    }
}
