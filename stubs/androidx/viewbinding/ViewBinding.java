// Stand-in for androidx.viewbinding (no registry reachable here serves it): only the member that
// the app's databinding classes call, written from those callers.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
