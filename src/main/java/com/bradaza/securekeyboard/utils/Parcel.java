/*
 * Converts a value to a Base64 string through an android.os.Parcel and back. base64Parcel writes
 * the value with writeValue and encodes the marshalled bytes. base64Unparcel decodes, unmarshalls,
 * rewinds and reads with readValue, using the given class loader for the types the parcel names.
 */
package com.bradaza.securekeyboard.utils;

import android.util.Base64;

/**
 * A parcelable value (a Bundle, say) as Base64 text and back, for storing it in preferences.
 */
public class Parcel {

    public static String base64Parcel(Object pValue) {
        android.os.Parcel lParcel = android.os.Parcel.obtain();
        try {
            lParcel.writeValue(pValue);
            // NO_WRAP keeps the text on one line with no line breaks.
            return Base64.encodeToString(lParcel.marshall(), Base64.NO_WRAP);
        } finally {
            // The pooled parcel is recycled once the bytes have been copied out.
            lParcel.recycle();
        }
    }

    public static Object base64Unparcel(String pText, ClassLoader pClassLoader) {
        byte[] lBytes = Base64.decode(pText, Base64.NO_WRAP);
        android.os.Parcel lParcel = android.os.Parcel.obtain();
        try {
            lParcel.unmarshall(lBytes, 0, lBytes.length);
            // Unmarshalling leaves the position at the end of the data, so it is rewound before
            // reading.
            lParcel.setDataPosition(0);
            return lParcel.readValue(pClassLoader);
        } finally {
            lParcel.recycle();
        }
    }
}
