/*
 * Gives typed, final access to the five text views of the item_benchmark layout. inflate builds
 * the tree from R.layout.item_benchmark and passes its root to bind, which looks the views up in
 * declaration order. bind either returns a fully filled binding or throws a NullPointerException
 * naming the first id it could not find, and getRoot then yields the LinearLayout root.
 */
package com.galneren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneren.app.R;

public final class ItemBenchmarkBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView txtBenchBadge;

    @NonNull
    public final TextView txtBenchIps;

    @NonNull
    public final TextView txtBenchLatency;

    @NonNull
    public final TextView txtBenchName;

    @NonNull
    public final TextView txtBenchStatus;

    /**
     * Reachable only from bind; all five parameters are TextView, so their order must match the
     * call in bind or fields would silently point at the wrong views.
     */
    private ItemBenchmarkBinding(@NonNull LinearLayout rootView,
            @NonNull TextView txtBenchBadge, @NonNull TextView txtBenchIps,
            @NonNull TextView txtBenchLatency, @NonNull TextView txtBenchName,
            @NonNull TextView txtBenchStatus) {
        this.rootView = rootView;
        this.txtBenchBadge = txtBenchBadge;
        this.txtBenchIps = txtBenchIps;
        this.txtBenchLatency = txtBenchLatency;
        this.txtBenchName = txtBenchName;
        this.txtBenchStatus = txtBenchStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent nothing is attached, and the root gets no layout params derived from a
     * container.
     */
    @NonNull
    public static ItemBenchmarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBenchmarkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false borrows its LayoutParams yet returns the item
        // root that bind casts; the addView that follows needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_benchmark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Any addView has already happened by now, so a bind failure leaves the root inside
        // parent.
        return bind(root);
    }

    @NonNull
    public static ItemBenchmarkBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id still in "id" for the error below.
        int id;
        // Only the first gap is reported: if txtBenchIps and txtBenchName were both absent, the
        // break happens at txtBenchIps, the earlier lookup, and that id is named.
        missingId: {
            id = R.id.txtBenchBadge;
            TextView txtBenchBadge = ViewBindings.findChildViewById(rootView, id);
            if (txtBenchBadge == null) {
                break missingId;
            }

            id = R.id.txtBenchIps;
            TextView txtBenchIps = ViewBindings.findChildViewById(rootView, id);
            if (txtBenchIps == null) {
                break missingId;
            }

            id = R.id.txtBenchLatency;
            TextView txtBenchLatency = ViewBindings.findChildViewById(rootView, id);
            if (txtBenchLatency == null) {
                break missingId;
            }

            id = R.id.txtBenchName;
            TextView txtBenchName = ViewBindings.findChildViewById(rootView, id);
            if (txtBenchName == null) {
                break missingId;
            }

            id = R.id.txtBenchStatus;
            TextView txtBenchStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtBenchStatus == null) {
                break missingId;
            }

            // Assumes the item layout's root is a LinearLayout; another root type throws
            // ClassCastException here.
            return new ItemBenchmarkBinding((LinearLayout) rootView, txtBenchBadge, txtBenchIps,
                    txtBenchLatency, txtBenchName, txtBenchStatus);
        }
        // getResourceName gives "package:type/entry", so a missing badge reads "Missing required
        // view with ID: com.galneren.app:id/txtBenchBadge".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
