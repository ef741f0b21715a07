// Stand-in for Google Play services (ads, iid): play-services-iid is not served; members this project calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        SharedPreferences prefs = context.getSharedPreferences("gms_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("iid", null);
        if (id == null) {
            // Unlike Play services, this stub's ID is a random UUID kept in private preferences.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("iid", id).apply();
        }
        return id;
    }
}
