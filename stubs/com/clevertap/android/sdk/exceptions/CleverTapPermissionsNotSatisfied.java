// Stand-in for CleverTap 3.x (com.clevertap.android.sdk): served 4.x+ lacks these exceptions; members this project calls.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}
