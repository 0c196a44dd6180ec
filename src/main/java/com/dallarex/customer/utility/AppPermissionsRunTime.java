/*
 * Collects which of a caller's requested runtime permissions are not yet granted and, on API 23
 * and above, asks the system for all of them in one request. checkPermission maps each enum
 * constant to its Manifest permission string. addPermission keeps only the ones the activity
 * lacks, in a static list that is reset at the start of each call. The boolean result tells the
 * caller whether it can proceed now; when it is false, the user's answer arrives later in the
 * activity's permission-result callback under the given request code.
 */
package com.dallarex.customer.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class AppPermissionsRunTime {

    /**
     * Created lazily and shared across calls; it holds only the permission strings still missing
     * for the current checkPermission call. Because it is static, overlapping calls would share
     * the same list.
     */
    private static ArrayList<String> requiredPermissionsList;
    private static ArrayList<String> requiredPermissionMsgs;

    /**
     * Caller-facing names for the permissions checkPermission understands; each constant maps to
     * exactly one Manifest.permission string in the switch below.
     */
    public enum MyPermissionConstants {
        PERMISSION_READ_PHONE_STATE, PERMISSION_CALL,
        PERMISSION_ACCESS_FINE_LOCATION,
        PERMISSION_ACCESS_COARSE_LOCATION,
        PERMISSION_CAMERA, PERMISSION_WRITE_EXTERNAL_STORAGE,
        PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_SEND_SMS,
        PERMISSION_READ_SMS, PERMISSION_RECEIVE_SMS,
        PERMISSSION_READ_CALENDAR, PERMISSION_WRITE_CALENDAR,
        PERMISSSION_READ_CONTACTS, PERMISSION_WRITE_CONTACTS
    }

    /**
     * Returns true only when every listed permission is already granted, which includes a null or
     * empty list. Otherwise it returns false and, on API 23 or higher, calls requestPermissions
     * with just the missing ones. For example, asking for CAMERA and READ_SMS when only CAMERA is
     * granted sends a request for READ_SMS alone. Below API 23 it returns false without requesting
     * anything.
     */
    public static boolean checkPermission(Activity activity,
                                          ArrayList<MyPermissionConstants> permissions, int requestCode) {
        boolean isAllowed = false;
        // Reusing and clearing the lists keeps results from a previous call out of this one.
        if (requiredPermissionsList == null) {
            requiredPermissionsList = new ArrayList<String>();
            requiredPermissionMsgs = new ArrayList<String>();
        } else {
            requiredPermissionsList.clear();
            requiredPermissionMsgs.clear();
        }
        if (permissions != null && permissions.size() > 0) {
            for (MyPermissionConstants permission : permissions) {
                // The input is not de-duplicated, so a constant listed twice adds its permission
                // twice when that permission is missing.
                switch (permission) {
                    case PERMISSION_READ_PHONE_STATE:
                        addPermission(Manifest.permission.READ_PHONE_STATE,
                                activity);
                        break;
                    case PERMISSION_ACCESS_FINE_LOCATION:
                        addPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                activity);
                        break;
                    case PERMISSION_ACCESS_COARSE_LOCATION:
                        addPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                                activity);
                        break;
                    case PERMISSION_CALL:
                        addPermission(Manifest.permission.CALL_PHONE, activity);
                        break;
                    case PERMISSION_CAMERA:
                        addPermission(Manifest.permission.CAMERA, activity);
                        break;
                    case PERMISSION_WRITE_EXTERNAL_STORAGE:
                        addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity);
                        break;
                    case PERMISSION_READ_EXTERNAL_STORAGE:
                        addPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity);
                        break;
                    case PERMISSION_SEND_SMS:
                        addPermission(Manifest.permission.SEND_SMS, activity);
                        break;
                    case PERMISSION_RECEIVE_SMS:
                        addPermission(
                                Manifest.permission.RECEIVE_SMS,
                                activity);
                        break;
                    case PERMISSION_READ_SMS:
                        addPermission(Manifest.permission.READ_SMS, activity);
                        break;
                    case PERMISSSION_READ_CALENDAR:
                        addPermission(Manifest.permission.READ_CALENDAR,
                                activity);
                        break;
                    case PERMISSION_WRITE_CALENDAR:
                        addPermission(
                                Manifest.permission.WRITE_CALENDAR,
                                activity);
                        break;
                    case PERMISSSION_READ_CONTACTS:
                        addPermission(
                                Manifest.permission.READ_CONTACTS, activity);
                        break;
                    case PERMISSION_WRITE_CONTACTS:
                        addPermission(
                                Manifest.permission.WRITE_CONTACTS, activity);
                        break;
                    default:
                        break;
                }
            }
        }
        if (requiredPermissionsList.size() > 0) {
            // Activity.requestPermissions only exists from API 23, so the call is guarded by the
            // SDK level.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(requiredPermissionsList
                        .toArray(new String[requiredPermissionsList.size()]), requestCode);
            }
        } else {
            isAllowed = true;
        }
        return isAllowed;
    }


    /**
     * Records the permission only when ContextCompat reports it as not granted for this activity,
     * so the later request holds just what is missing.
     */
    private static void addPermission(String permission, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionsList.add(permission);
        }
    }

}
