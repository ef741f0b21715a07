// Stand-in for CleverTap 3.x (com.clevertap.android.sdk): served 4.x+ lacks these exceptions; members this project calls.
package com.clevertap.android.sdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.UUID;

public class CleverTapAPI {
    private final String id;

    private CleverTapAPI(String id) {
        this.id = id;
    }

    public static CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        Bundle meta;
        try {
            meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            meta = null;
        }
        if (meta == null || !meta.containsKey("CLEVERTAP_ACCOUNT_ID") || !meta.containsKey("CLEVERTAP_TOKEN")) {
            throw new CleverTapMetaDataNotFoundException();
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new CleverTapPermissionsNotSatisfied();
        }
        SharedPreferences prefs = context.getSharedPreferences("clevertap_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        // Each call here builds a new object, unlike CleverTap, whose getInstance returns one
        // shared instance; the id still repeats across calls because it is kept in preferences.
        return new CleverTapAPI(id);
    }

    public String getCleverTapID() {
        return id;
    }

    public String getCleverTapAttributionIdentifier() {
        return id;
    }
}
