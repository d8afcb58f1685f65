/*
 * Binds the item_dns_server_tv layout to typed fields holding its radio image, active pill and
 * server text views. Both inflate overloads delegate to bind, which walks the required ids in a
 * fixed order and constructs the binding only when all six views exist below the root. The first
 * absent view stops the walk and is reported by resource name in a NullPointerException, so
 * callers never receive a binding with null fields.
 */
package com.galneren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneren.app.R;

public final class ItemDnsServerTvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgInactiveRadio;

  @NonNull
  public final TextView txtActivePill;

  @NonNull
  public final TextView txtServerDesc;

  @NonNull
  public final TextView txtServerIcon;

  @NonNull
  public final TextView txtServerIps;

  @NonNull
  public final TextView txtServerName;

  private ItemDnsServerTvBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgInactiveRadio, @NonNull TextView txtActivePill,
      @NonNull TextView txtServerDesc, @NonNull TextView txtServerIcon,
      @NonNull TextView txtServerIps, @NonNull TextView txtServerName) {
    this.rootView = rootView;
    this.imgInactiveRadio = imgInactiveRadio;
    this.txtActivePill = txtActivePill;
    this.txtServerDesc = txtServerDesc;
    this.txtServerIcon = txtServerIcon;
    this.txtServerIps = txtServerIps;
    this.txtServerName = txtServerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDnsServerTvBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent, so the root stays detached and gets no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDnsServerTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater derive layout params from it without
    // attaching, which happens below only when requested.
    View root = inflater.inflate(R.layout.item_dns_server_tv, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDnsServerTvBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Exiting this labeled block early skips the return and falls through to the error path with
    // id still set to the lookup that failed.
    missingId: {
      // Lookups run in this order, so with several views absent the error names the earliest one
      // checked, imgInactiveRadio first.
      id = R.id.imgInactiveRadio;
      ImageView imgInactiveRadio = ViewBindings.findChildViewById(rootView, id);
      if (imgInactiveRadio == null) {
        break missingId;
      }

      id = R.id.txtActivePill;
      TextView txtActivePill = ViewBindings.findChildViewById(rootView, id);
      if (txtActivePill == null) {
        break missingId;
      }

      id = R.id.txtServerDesc;
      TextView txtServerDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtServerDesc == null) {
        break missingId;
      }

      id = R.id.txtServerIcon;
      TextView txtServerIcon = ViewBindings.findChildViewById(rootView, id);
      if (txtServerIcon == null) {
        break missingId;
      }

      id = R.id.txtServerIps;
      TextView txtServerIps = ViewBindings.findChildViewById(rootView, id);
      if (txtServerIps == null) {
        break missingId;
      }

      id = R.id.txtServerName;
      TextView txtServerName = ViewBindings.findChildViewById(rootView, id);
      if (txtServerName == null) {
        break missingId;
      }

      // Unlike the preset binding, the root is cast only here, after all lookups, so a
      // non-LinearLayout root with every child present throws ClassCastException at this point.
      return new ItemDnsServerTvBinding((LinearLayout) rootView, imgInactiveRadio, txtActivePill,
          txtServerDesc, txtServerIcon, txtServerIps, txtServerName);
    }
    // getResourceName turns the numeric id into its package, type and entry name, so the message
    // reads as a readable view id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
