// Stand-in for React Native (the host that loads this plug-in): the served react-android needs its JS runtime
// and native libraries, which cannot load here. Plain stand-in of the Java surface this project calls.
package com.facebook.react.views.view;

import android.content.Context;
import android.view.ViewGroup;

/** React's View: React lays the children out itself; border radii are taken and not kept. */
public class ReactViewGroup extends ViewGroup {
    public ReactViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Ignored here; React Native applies the radius to the view's background.
     */
    public void setBorderRadius(float borderRadius) {
    }

    public void setBorderRadius(float borderRadius, int position) {
    }
}
