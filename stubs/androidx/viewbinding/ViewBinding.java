// A stand-in for the AndroidX ViewBinding library (androidx.viewbinding), which is not served here.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding class: gives the root view of its layout. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
