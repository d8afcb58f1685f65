/*
 * Holds typed references to the views of the activity_main layout so callers reach them without
 * repeated lookups. inflate builds the view tree from R.layout.activity_main, can add it to a
 * parent, and hands the root to bind. bind finds each required child by its R.id and either builds
 * the binding with all 43 view references or throws a NullPointerException naming the first absent
 * id. Every field is final and set once in the private constructor, so a binding always describes
 * exactly one tree, and instances can only come from the static factories.
 */
package com.galneren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneren.app.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * The inflated layout root, kept private and exposed through getRoot; bind fills it by casting
     * the view it was given to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Every public view field is final and non-null once bind returns, and each points into the
     * same tree as rootView; bind looks them up in the order they are declared here.
     */
    @NonNull
    public final Button btnDiagTestAgain;

    @NonNull
    public final Button btnHomeChangeDns;

    @NonNull
    public final Button btnHomeRestoreDefault;

    @NonNull
    public final Button btnHomeTestConnection;

    @NonNull
    public final Button btnHomeViewFeatures;

    @NonNull
    public final Button btnNavAbout;

    @NonNull
    public final Button btnNavFeatures;

    @NonNull
    public final Button btnNavHome;

    @NonNull
    public final Button btnNavNetwork;

    @NonNull
    public final Button btnNavServers;

    @NonNull
    public final Button btnNavSettings;

    @NonNull
    public final Button btnQuickApplyCustom;

    @NonNull
    public final Button btnSettingBoot;

    @NonNull
    public final Button btnSettingReset;

    @NonNull
    public final Button btnSettingThreat;

    @NonNull
    public final LinearLayout cardCurrentDns;

    @NonNull
    public final LinearLayout cardDnsStatus;

    @NonNull
    public final LinearLayout cardNetworkInfo;

    @NonNull
    public final Button chipAdBlock;

    @NonNull
    public final Button chipAll;

    @NonNull
    public final Button chipFamily;

    @NonNull
    public final Button chipGaming;

    @NonNull
    public final Button chipPrivacy;

    @NonNull
    public final EditText etQuickCustomDns;

    @NonNull
    public final RecyclerView rvServerList;

    @NonNull
    public final LinearLayout screenAbout;

    @NonNull
    public final LinearLayout screenFeatures;

    /**
     * Unlike the other screen fields this one is a NestedScrollView, so the field, the constructor
     * parameter and the local in bind all use that type; if the layout element changes class, bind
     * fails at its lookup with a ClassCastException.
     */
    @NonNull
    public final androidx.core.widget.NestedScrollView screenHome;

    @NonNull
    public final LinearLayout screenNetwork;

    @NonNull
    public final LinearLayout screenServers;

    @NonNull
    public final LinearLayout screenSettings;

    @NonNull
    public final TextView txtClock;

    @NonNull
    public final TextView txtDiagPingNumber;

    @NonNull
    public final TextView txtDiagPingText;

    @NonNull
    public final TextView txtDiagStatusSummary;

    @NonNull
    public final TextView txtHomeAdBlockStatus;

    @NonNull
    public final TextView txtHomeCurrentDnsIps;

    @NonNull
    public final TextView txtHomeCurrentDnsName;

    @NonNull
    public final TextView txtHomeDnsStatus;

    @NonNull
    public final TextView txtHomeNetworkIp;

    @NonNull
    public final TextView txtHomeNetworkType;

    @NonNull
    public final TextView txtPageTitle;

    @NonNull
    public final TextView txtWifiStatus;

    /**
     * Private, so bind is the only way to build an instance, and it stores references without
     * checks because bind has already rejected every null. The parameter order must match the
     * argument order in bind's return statement: most parameters share a type, so swapped
     * arguments would still compile and point fields at the wrong views.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnDiagTestAgain,
            @NonNull Button btnHomeChangeDns, @NonNull Button btnHomeRestoreDefault,
            @NonNull Button btnHomeTestConnection, @NonNull Button btnHomeViewFeatures,
            @NonNull Button btnNavAbout, @NonNull Button btnNavFeatures, @NonNull Button btnNavHome,
            @NonNull Button btnNavNetwork, @NonNull Button btnNavServers, @NonNull Button btnNavSettings,
            @NonNull Button btnQuickApplyCustom, @NonNull Button btnSettingBoot,
            @NonNull Button btnSettingReset, @NonNull Button btnSettingThreat,
            @NonNull LinearLayout cardCurrentDns, @NonNull LinearLayout cardDnsStatus,
            @NonNull LinearLayout cardNetworkInfo, @NonNull Button chipAdBlock,
            @NonNull Button chipAll, @NonNull Button chipFamily, @NonNull Button chipGaming,
            @NonNull Button chipPrivacy, @NonNull EditText etQuickCustomDns,
            @NonNull RecyclerView rvServerList, @NonNull LinearLayout screenAbout,
            @NonNull LinearLayout screenFeatures, @NonNull androidx.core.widget.NestedScrollView screenHome,
            @NonNull LinearLayout screenNetwork, @NonNull LinearLayout screenServers,
            @NonNull LinearLayout screenSettings, @NonNull TextView txtClock,
            @NonNull TextView txtDiagPingNumber, @NonNull TextView txtDiagPingText,
            @NonNull TextView txtDiagStatusSummary, @NonNull TextView txtHomeAdBlockStatus,
            @NonNull TextView txtHomeCurrentDnsIps, @NonNull TextView txtHomeCurrentDnsName,
            @NonNull TextView txtHomeDnsStatus, @NonNull TextView txtHomeNetworkIp,
            @NonNull TextView txtHomeNetworkType, @NonNull TextView txtPageTitle,
            @NonNull TextView txtWifiStatus) {
        this.rootView = rootView;
        this.btnDiagTestAgain = btnDiagTestAgain;
        this.btnHomeChangeDns = btnHomeChangeDns;
        this.btnHomeRestoreDefault = btnHomeRestoreDefault;
        this.btnHomeTestConnection = btnHomeTestConnection;
        this.btnHomeViewFeatures = btnHomeViewFeatures;
        this.btnNavAbout = btnNavAbout;
        this.btnNavFeatures = btnNavFeatures;
        this.btnNavHome = btnNavHome;
        this.btnNavNetwork = btnNavNetwork;
        this.btnNavServers = btnNavServers;
        this.btnNavSettings = btnNavSettings;
        this.btnQuickApplyCustom = btnQuickApplyCustom;
        this.btnSettingBoot = btnSettingBoot;
        this.btnSettingReset = btnSettingReset;
        this.btnSettingThreat = btnSettingThreat;
        this.cardCurrentDns = cardCurrentDns;
        this.cardDnsStatus = cardDnsStatus;
        this.cardNetworkInfo = cardNetworkInfo;
        this.chipAdBlock = chipAdBlock;
        this.chipAll = chipAll;
        this.chipFamily = chipFamily;
        this.chipGaming = chipGaming;
        this.chipPrivacy = chipPrivacy;
        this.etQuickCustomDns = etQuickCustomDns;
        this.rvServerList = rvServerList;
        this.screenAbout = screenAbout;
        this.screenFeatures = screenFeatures;
        this.screenHome = screenHome;
        this.screenNetwork = screenNetwork;
        this.screenServers = screenServers;
        this.screenSettings = screenSettings;
        this.txtClock = txtClock;
        this.txtDiagPingNumber = txtDiagPingNumber;
        this.txtDiagPingText = txtDiagPingText;
        this.txtDiagStatusSummary = txtDiagStatusSummary;
        this.txtHomeAdBlockStatus = txtHomeAdBlockStatus;
        this.txtHomeCurrentDnsIps = txtHomeCurrentDnsIps;
        this.txtHomeCurrentDnsName = txtHomeCurrentDnsName;
        this.txtHomeDnsStatus = txtHomeDnsStatus;
        this.txtHomeNetworkIp = txtHomeNetworkIp;
        this.txtHomeNetworkType = txtHomeNetworkType;
        this.txtPageTitle = txtPageTitle;
        this.txtWifiStatus = txtWifiStatus;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout and returns the root that inflate
     * produced or that was passed to bind.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and attaches nothing, so the root gets no layout params derived from
     * a container; it suits a root that is attached somewhere later.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Builds the tree and resolves it in one call; the result's getRoot is the layout's own root,
     * never parent.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so LayoutInflater returns the layout root that bind needs,
        // while a non-null parent still supplies matching LayoutParams.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching is done by hand here, so passing attachToParent as true requires a non-null
        // parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a required view is missing the exception is thrown
        // with the root already added to parent.
        return bind(root);
    }

    /**
     * Works on any view already inflated from activity_main, not only on one from inflate. Either
     * every required view is found and a full binding is returned, or the method throws; it never
     * returns a binding with a null field.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id still in "id" for the error below.
        int id;
        // The return at the end of this block is the only success exit; breaking out of it always
        // leads to the throw below.
        missingId: {
            id = R.id.btnDiagTestAgain;
            // findChildViewById returns null when no view under rootView has this id; its generic
            // result is cast to the declared local type, so a layout view of another class fails
            // with ClassCastException here rather than at the null check.
            Button btnDiagTestAgain = ViewBindings.findChildViewById(rootView, id);
            if (btnDiagTestAgain == null) {
                break missingId;
            }

            id = R.id.btnHomeChangeDns;
            Button btnHomeChangeDns = ViewBindings.findChildViewById(rootView, id);
            if (btnHomeChangeDns == null) {
                break missingId;
            }

            id = R.id.btnHomeRestoreDefault;
            Button btnHomeRestoreDefault = ViewBindings.findChildViewById(rootView, id);
            if (btnHomeRestoreDefault == null) {
                break missingId;
            }

            id = R.id.btnHomeTestConnection;
            Button btnHomeTestConnection = ViewBindings.findChildViewById(rootView, id);
            if (btnHomeTestConnection == null) {
                break missingId;
            }

            id = R.id.btnHomeViewFeatures;
            Button btnHomeViewFeatures = ViewBindings.findChildViewById(rootView, id);
            if (btnHomeViewFeatures == null) {
                break missingId;
            }

            id = R.id.btnNavAbout;
            Button btnNavAbout = ViewBindings.findChildViewById(rootView, id);
            if (btnNavAbout == null) {
                break missingId;
            }

            id = R.id.btnNavFeatures;
            Button btnNavFeatures = ViewBindings.findChildViewById(rootView, id);
            if (btnNavFeatures == null) {
                break missingId;
            }

            id = R.id.btnNavHome;
            Button btnNavHome = ViewBindings.findChildViewById(rootView, id);
            if (btnNavHome == null) {
                break missingId;
            }

            id = R.id.btnNavNetwork;
            Button btnNavNetwork = ViewBindings.findChildViewById(rootView, id);
            if (btnNavNetwork == null) {
                break missingId;
            }

            id = R.id.btnNavServers;
            Button btnNavServers = ViewBindings.findChildViewById(rootView, id);
            if (btnNavServers == null) {
                break missingId;
            }

            id = R.id.btnNavSettings;
            Button btnNavSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnNavSettings == null) {
                break missingId;
            }

            id = R.id.btnQuickApplyCustom;
            Button btnQuickApplyCustom = ViewBindings.findChildViewById(rootView, id);
            if (btnQuickApplyCustom == null) {
                break missingId;
            }

            id = R.id.btnSettingBoot;
            Button btnSettingBoot = ViewBindings.findChildViewById(rootView, id);
            if (btnSettingBoot == null) {
                break missingId;
            }

            id = R.id.btnSettingReset;
            Button btnSettingReset = ViewBindings.findChildViewById(rootView, id);
            if (btnSettingReset == null) {
                break missingId;
            }

            id = R.id.btnSettingThreat;
            Button btnSettingThreat = ViewBindings.findChildViewById(rootView, id);
            if (btnSettingThreat == null) {
                break missingId;
            }

            // The LinearLayout containers are required just like the leaf widgets, so removing one
            // from the layout makes every bind call on that tree throw.
            id = R.id.cardCurrentDns;
            LinearLayout cardCurrentDns = ViewBindings.findChildViewById(rootView, id);
            if (cardCurrentDns == null) {
                break missingId;
            }

            id = R.id.cardDnsStatus;
            LinearLayout cardDnsStatus = ViewBindings.findChildViewById(rootView, id);
            if (cardDnsStatus == null) {
                break missingId;
            }

            id = R.id.cardNetworkInfo;
            LinearLayout cardNetworkInfo = ViewBindings.findChildViewById(rootView, id);
            if (cardNetworkInfo == null) {
                break missingId;
            }

            // The chip views are resolved as Button, so the layout elements with these ids must be
            // Buttons or subclasses of Button for the casts to succeed.
            id = R.id.chipAdBlock;
            Button chipAdBlock = ViewBindings.findChildViewById(rootView, id);
            if (chipAdBlock == null) {
                break missingId;
            }

            id = R.id.chipAll;
            Button chipAll = ViewBindings.findChildViewById(rootView, id);
            if (chipAll == null) {
                break missingId;
            }

            id = R.id.chipFamily;
            Button chipFamily = ViewBindings.findChildViewById(rootView, id);
            if (chipFamily == null) {
                break missingId;
            }

            id = R.id.chipGaming;
            Button chipGaming = ViewBindings.findChildViewById(rootView, id);
            if (chipGaming == null) {
                break missingId;
            }

            id = R.id.chipPrivacy;
            Button chipPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (chipPrivacy == null) {
                break missingId;
            }

            // The EditText is only located here; its text is not read or checked by bind.
            id = R.id.etQuickCustomDns;
            EditText etQuickCustomDns = ViewBindings.findChildViewById(rootView, id);
            if (etQuickCustomDns == null) {
                break missingId;
            }

            // Only the RecyclerView itself is resolved; its rows are not looked up by this
            // binding.
            id = R.id.rvServerList;
            RecyclerView rvServerList = ViewBindings.findChildViewById(rootView, id);
            if (rvServerList == null) {
                break missingId;
            }

            id = R.id.screenAbout;
            LinearLayout screenAbout = ViewBindings.findChildViewById(rootView, id);
            if (screenAbout == null) {
                break missingId;
            }

            id = R.id.screenFeatures;
            LinearLayout screenFeatures = ViewBindings.findChildViewById(rootView, id);
            if (screenFeatures == null) {
                break missingId;
            }

            id = R.id.screenHome;
            androidx.core.widget.NestedScrollView screenHome = ViewBindings.findChildViewById(rootView, id);
            if (screenHome == null) {
                break missingId;
            }

            id = R.id.screenNetwork;
            LinearLayout screenNetwork = ViewBindings.findChildViewById(rootView, id);
            if (screenNetwork == null) {
                break missingId;
            }

            id = R.id.screenServers;
            LinearLayout screenServers = ViewBindings.findChildViewById(rootView, id);
            if (screenServers == null) {
                break missingId;
            }

            id = R.id.screenSettings;
            LinearLayout screenSettings = ViewBindings.findChildViewById(rootView, id);
            if (screenSettings == null) {
                break missingId;
            }

            // Lookups follow field order, so only the first gap is reported: if txtClock and
            // txtPageTitle were both absent, the break happens at txtClock and the message names
            // only that id.
            id = R.id.txtClock;
            TextView txtClock = ViewBindings.findChildViewById(rootView, id);
            if (txtClock == null) {
                break missingId;
            }

            id = R.id.txtDiagPingNumber;
            TextView txtDiagPingNumber = ViewBindings.findChildViewById(rootView, id);
            if (txtDiagPingNumber == null) {
                break missingId;
            }

            id = R.id.txtDiagPingText;
            TextView txtDiagPingText = ViewBindings.findChildViewById(rootView, id);
            if (txtDiagPingText == null) {
                break missingId;
            }

            id = R.id.txtDiagStatusSummary;
            TextView txtDiagStatusSummary = ViewBindings.findChildViewById(rootView, id);
            if (txtDiagStatusSummary == null) {
                break missingId;
            }

            id = R.id.txtHomeAdBlockStatus;
            TextView txtHomeAdBlockStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtHomeAdBlockStatus == null) {
                break missingId;
            }

            id = R.id.txtHomeCurrentDnsIps;
            TextView txtHomeCurrentDnsIps = ViewBindings.findChildViewById(rootView, id);
            if (txtHomeCurrentDnsIps == null) {
                break missingId;
            }

            id = R.id.txtHomeCurrentDnsName;
            TextView txtHomeCurrentDnsName = ViewBindings.findChildViewById(rootView, id);
            if (txtHomeCurrentDnsName == null) {
                break missingId;
            }

            id = R.id.txtHomeDnsStatus;
            TextView txtHomeDnsStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtHomeDnsStatus == null) {
                break missingId;
            }

            id = R.id.txtHomeNetworkIp;
            TextView txtHomeNetworkIp = ViewBindings.findChildViewById(rootView, id);
            if (txtHomeNetworkIp == null) {
                break missingId;
            }

            id = R.id.txtHomeNetworkType;
            TextView txtHomeNetworkType = ViewBindings.findChildViewById(rootView, id);
            if (txtHomeNetworkType == null) {
                break missingId;
            }

            id = R.id.txtPageTitle;
            TextView txtPageTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtPageTitle == null) {
                break missingId;
            }

            // This is the last of the 43 lookups; passing its check means every constructor
            // argument is non-null, as the @NonNull annotations declare.
            id = R.id.txtWifiStatus;
            TextView txtWifiStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtWifiStatus == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a LinearLayout; a different root type
            // throws ClassCastException here, even though every lookup passed.
            return new ActivityMainBinding((LinearLayout) rootView, btnDiagTestAgain,
                    btnHomeChangeDns, btnHomeRestoreDefault, btnHomeTestConnection,
                    btnHomeViewFeatures, btnNavAbout, btnNavFeatures, btnNavHome, btnNavNetwork,
                    btnNavServers, btnNavSettings, btnQuickApplyCustom, btnSettingBoot,
                    btnSettingReset, btnSettingThreat, cardCurrentDns, cardDnsStatus,
                    cardNetworkInfo, chipAdBlock, chipAll, chipFamily, chipGaming, chipPrivacy,
                    etQuickCustomDns, rvServerList, screenAbout, screenFeatures, screenHome,
                    screenNetwork, screenServers, screenSettings, txtClock, txtDiagPingNumber,
                    txtDiagPingText, txtDiagStatusSummary, txtHomeAdBlockStatus,
                    txtHomeCurrentDnsIps, txtHomeCurrentDnsName, txtHomeDnsStatus,
                    txtHomeNetworkIp, txtHomeNetworkType, txtPageTitle, txtWifiStatus);
        }
        // This String and the block label share a name but live in separate Java namespaces.
        // getResourceName yields "package:type/entry", e.g. "com.galneren.app:id/txtClock" when
        // txtClock is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here means callers never receive a partly filled binding. The message reads e.g.
        // "Missing required view with ID: com.galneren.app:id/txtClock".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
