/*
 * Binds the four text views of the item_activity_log layout to final fields so a caller can fill
 * them without repeated lookups. inflate creates the tree and forwards its root to bind, which
 * resolves each view in declaration order and throws on the first one absent, so a returned
 * binding never holds a null field.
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

public final class ItemActivityLogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView txtLogDomain;

    @NonNull
    public final TextView txtLogLatency;

    @NonNull
    public final TextView txtLogServer;

    @NonNull
    public final TextView txtLogStatusBadge;

    /**
     * Private, so bind is the only caller; all four parameters are TextView, so a swapped argument
     * in bind would still compile and mislabel the fields.
     */
    private ItemActivityLogBinding(@NonNull LinearLayout rootView, @NonNull TextView txtLogDomain,
            @NonNull TextView txtLogLatency, @NonNull TextView txtLogServer,
            @NonNull TextView txtLogStatusBadge) {
        this.rootView = rootView;
        this.txtLogDomain = txtLogDomain;
        this.txtLogLatency = txtLogLatency;
        this.txtLogServer = txtLogServer;
        this.txtLogStatusBadge = txtLogStatusBadge;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemActivityLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the item root rather than parent; a
        // true attachToParent then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.item_activity_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActivityLogBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id still in "id" for the error below.
        int id;
        missingId: {
            id = R.id.txtLogDomain;
            TextView txtLogDomain = ViewBindings.findChildViewById(rootView, id);
            if (txtLogDomain == null) {
                break missingId;
            }

            id = R.id.txtLogLatency;
            TextView txtLogLatency = ViewBindings.findChildViewById(rootView, id);
            if (txtLogLatency == null) {
                break missingId;
            }

            id = R.id.txtLogServer;
            TextView txtLogServer = ViewBindings.findChildViewById(rootView, id);
            if (txtLogServer == null) {
                break missingId;
            }

            id = R.id.txtLogStatusBadge;
            TextView txtLogStatusBadge = ViewBindings.findChildViewById(rootView, id);
            if (txtLogStatusBadge == null) {
                break missingId;
            }

            // Assumes the item layout's root is a LinearLayout; any other root type makes this
            // cast throw ClassCastException after all four lookups succeed.
            return new ItemActivityLogBinding((LinearLayout) rootView, txtLogDomain, txtLogLatency,
                    txtLogServer, txtLogStatusBadge);
        }
        // id still holds the value from the lookup that failed and is turned into its full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // The message names the resource, e.g. "Missing required view with ID:
        // com.galneren.app:id/txtLogServer".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
