/*
 * Binds the item_dns_preset layout to typed fields so callers can reach the preset card's check
 * icon, badge and text views without their own lookups. Callers either inflate the layout,
 * optionally adding it to a parent, or hand an already inflated root to bind; both paths end in
 * bind, which looks up every required child and builds the immutable binding. A layout lacking any
 * of these views fails fast with an exception naming the first absent id.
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

public final class ItemDnsPresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself into this field instead
   * of looking up a child.
   */
  @NonNull
  public final LinearLayout cardPreset;

  @NonNull
  public final ImageView imgActiveCheck;

  @NonNull
  public final TextView txtCategoryBadge;

  @NonNull
  public final TextView txtPresetDesc;

  @NonNull
  public final TextView txtPresetIps;

  @NonNull
  public final TextView txtPresetName;

  private ItemDnsPresetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardPreset,
      @NonNull ImageView imgActiveCheck, @NonNull TextView txtCategoryBadge,
      @NonNull TextView txtPresetDesc, @NonNull TextView txtPresetIps,
      @NonNull TextView txtPresetName) {
    this.rootView = rootView;
    this.cardPreset = cardPreset;
    this.imgActiveCheck = imgActiveCheck;
    this.txtCategoryBadge = txtCategoryBadge;
    this.txtPresetDesc = txtPresetDesc;
    this.txtPresetIps = txtPresetIps;
    this.txtPresetName = txtPresetName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDnsPresetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDnsPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params, while false keeps
    // it from attaching; attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.item_dns_preset, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDnsPresetBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id naming
    // the view that was not found; only a full set of views reaches the return.
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when every child is present.
      LinearLayout cardPreset = (LinearLayout) rootView;

      id = R.id.imgActiveCheck;
      ImageView imgActiveCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgActiveCheck == null) {
        break missingId;
      }

      id = R.id.txtCategoryBadge;
      TextView txtCategoryBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryBadge == null) {
        break missingId;
      }

      id = R.id.txtPresetDesc;
      TextView txtPresetDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtPresetDesc == null) {
        break missingId;
      }

      id = R.id.txtPresetIps;
      TextView txtPresetIps = ViewBindings.findChildViewById(rootView, id);
      if (txtPresetIps == null) {
        break missingId;
      }

      id = R.id.txtPresetName;
      TextView txtPresetName = ViewBindings.findChildViewById(rootView, id);
      if (txtPresetName == null) {
        break missingId;
      }

      return new ItemDnsPresetBinding((LinearLayout) rootView, cardPreset, imgActiveCheck,
          txtCategoryBadge, txtPresetDesc, txtPresetIps, txtPresetName);
    }
    // For example, if txtPresetDesc is absent the first two lookups succeed, id holds
    // R.id.txtPresetDesc, and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
