/*
 * Static helpers used across the app: logging, Play services and device checks, network checks,
 * dialogs, date formatting between UTC and local time, digit localisation, keyboard control,
 * rendering a view into a bitmap, and turning category groups into item and sub-service lists. The
 * class keeps no state of its own, so each method works only on its arguments and the system
 * services it looks up. The network and date helpers report what they find through printLog. The
 * dialog and keyboard helpers need a context or activity able to show windows.
 */
package com.dallarex.customer.utility;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dallarex.customer.R;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.Items;
import com.dallarex.customer.model.SubService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

	/**
	 * Joins every message, each preceded by a newline, into one info-level log entry; with no
	 * arguments it logs an empty string. For example printLog("a", "b") logs "\na\nb".
	 */
	public static void printLog(String... lsMsg) {
		String msg = "";
		for (int i = 0; i < lsMsg.length; i++) {
			msg += "\n" + lsMsg[i];
		}
		Log.i("iServe ", msg);
	}

	/**
	 * Returns true only when Google Play services report SUCCESS. Otherwise it shows the library's
	 * error dialog when the user can resolve the problem, and returns false in either case.
	 */
	public static boolean checkPlayServices(Activity activity) {
        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                // 9000 is passed as the request code the dialog uses if it starts a resolution
                // screen.
                GoogleApiAvailability.getInstance().getErrorDialog(activity, status,
                        9000)
                        .show();
            }
            return false;
        }
        return true;

    }

	/**
	 * Prefers the telephony device id and falls back to the build serial when that id is null or
	 * empty.
	 */
	public static String getDeviceId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, serial;
		tmDevice = tm.getDeviceId();
		serial = android.os.Build.SERIAL;
		if(tmDevice != null && !tmDevice.equals(""))
			return tmDevice;
		else
			return  serial;
	}

	/**
	 * To check network connectivity
	 *
	 */
	public static boolean isNetworkAvailable(final Context context) {
		// Any exception raised while querying connectivity is printed, and the method then falls
		// through to false.
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager
						.getAllNetworkInfo();

				if (networkInfos != null) {
					// Returns on the first network found in CONNECTED state, so at most one
					// network is logged. It gives false when no network is connected or when the
					// manager or list is null.
					for (NetworkInfo info : networkInfos) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							printLog(
									"info for network",
									info.getTypeName() + " "
											+ info.getExtraInfo()
							);
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows a non-cancelable dialog titled with the system error string, whose single OK button
	 * only dismisses it.
	 */
	public static void ShowAlert(String msg, Context con){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(con);
		dialogBuilder.setTitle(R.string.system_error);
		dialogBuilder.setMessage(msg)
			.setCancelable(false)
			.setNegativeButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});
		dialogBuilder.create().show();
	}

	/**
	 * Current time as yyyy-MM-dd HH:mm:ss in GMT. The English locale keeps the digits ASCII
	 * whatever the device language.
	 */
	public static String date() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		dfs.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dfs.format(c.getTime());
	}


	/**
	 * Same format as date() but in the device's default time zone; HH makes it 24-hour.
	 */
	public static String dateintwtfour() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		return dfs.format(c.getTime());
	}




	/**
	 * Reads dateTime as a UTC yyyy-MM-dd HH:mm:ss value and formats it again in the default zone.
	 * For example, 10:00:00 UTC on a device at UTC+3 comes back as 13:00:00, with the date part
	 * rolled forward if needed. On a parse failure the error is logged and an empty string is
	 * returned.
	 */
	public static String getLocalTimeByUtcDateTime(String dateTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);

		Date parsed;
		String gmtDateFormat = "";
		try {
			// One formatter is switched between zones, so it must be set to UTC before parse and
			// to the default zone before format.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			parsed = formatter.parse(dateTime);
			formatter.setTimeZone(TimeZone.getDefault());
			gmtDateFormat = formatter.format(parsed);
			Utility.printLog("gmt date " + gmtDateFormat);
		} catch (Exception e) {
			Utility.printLog("catch reasons for gmt date "
					+ e.getMessage());

		}

		return gmtDateFormat;
	}


	/**判断程序是否在前台运行*/
	public static boolean isTopActivity(Context cxt, String packageName) {

		if (cxt == null) {
			return false;
		}

		// Without the task-listing permission it reports false instead of querying.
		if (cxt.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		ActivityManager activityManager = (ActivityManager) cxt
			.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested, and the package of its top activity decides the
		// answer.
		List < ActivityManager.RunningTaskInfo > runningTaskInfos =
			activityManager.getRunningTasks(1);
		if (runningTaskInfos.size() > 0) {
			return packageName.equals(runningTaskInfos.get(0).topActivity
									  .getPackageName());
		}

		return false;
	}
	/**
	 * Shows a non-cancelable yes/no dialog titled with the app name; the caller's listeners decide
	 * what each button does.
	 */
	public static void showDialog(String message,
	                              Context context,
	                              DialogInterface.OnClickListener noClickListener,
	                              DialogInterface.OnClickListener yesClickListener){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.app_name);
		dialogBuilder.setMessage(message)
			.setCancelable(false)
			.setNegativeButton(R.string.no, noClickListener);
		dialogBuilder.setPositiveButton(R.string.yes,yesClickListener);
		dialogBuilder.create().show();
	}
	/**
	 * For an Arabic locale it turns ASCII digits into Arabic-Indic digits, dashes into slashes and
	 * am/pm into Arabic markers. For any other locale it turns Arabic-Indic digits back into ASCII
	 * and dashes into slashes. For example, "12-30 pm" becomes "١٢/٣٠ م" under Arabic and "12/30
	 * pm" otherwise. replaceAll takes regexes, but none of these patterns holds a special
	 * character.
	 */
	public static String cheapFormat(String input) {
		final String loc = Locale.getDefault().getLanguage();
		if(loc.equals("ar")){
			input = input.replaceAll("1","١");
			input = input.replaceAll("2","٢");
			input = input.replaceAll("3","٣");
			input = input.replaceAll("4","٤");
			input = input.replaceAll("5","٥");
			input = input.replaceAll("6","٦");
			input = input.replaceAll("7","٧");
			input = input.replaceAll("8","٨");
			input = input.replaceAll("9","٩");
			input = input.replaceAll("0","٠");
			input = input.replaceAll("-","/");
			input = input.replaceAll("am","ص");
			input = input.replaceAll("pm","م");
		}else{
			input = input.replaceAll("١","1");
			input = input.replaceAll("٢","2");
			input = input.replaceAll("٣","3");
			input = input.replaceAll("٤","4");
			input = input.replaceAll("٥","5");
			input = input.replaceAll("٦","6");
			input = input.replaceAll("٧","7");
			input = input.replaceAll("٨","8");
			input = input.replaceAll("٩","9");
			input = input.replaceAll("٠","0");
			input = input.replaceAll("-","/");
		}

		return input;
	}

	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if(activity.getCurrentFocus() != null){
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
				Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
				activity.getCurrentFocus().getWindowToken(), 0
			);
		}
	}

	public static void showSoftKeyboard(Activity activity, View view) {
		// Only asks for the keyboard when view already has focus; SHOW_IMPLICIT lets the system
		// decline.
		if(view.hasFocus()){
			((InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Emulators are reported as online without any check. Otherwise it runs one ping to a fixed
	 * host and treats exit code 0 as reachable. waitFor blocks the calling thread until ping ends,
	 * so callers should stay off the main thread.
	 */
	public static boolean isRealInternetConnectionAvailable() {
		if (isEmulatorRunning())
			return true;
		Runtime runtime = Runtime.getRuntime();
		try {
			Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
			int     exitValue = ipProcess.waitFor();
			ipProcess.destroy();
			return (exitValue == 0);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return false;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Joins several build fields and lowercases them, then checks for any of the marker
	 * substrings; a match anywhere in the joined string counts. Any exception while reading the
	 * fields gives false.
	 */
	private static boolean isEmulatorRunning() {
		try {
			final String str = Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND +
				Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE;

			return str.toLowerCase()
				.contains("generic") ||
				str.toLowerCase().contains("unknown") ||
				str.toLowerCase().contains("emulator") ||
				str.toLowerCase().contains("sdk") ||
				str.toLowerCase().contains("genymotion") ||
				str.toLowerCase().contains("x86") ||
				str.toLowerCase().contains("goldfish") ||
				str.toLowerCase().contains("test-keys");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Plays the default notification sound once through a Ringtone.
	 */
	public static void playAlarmSound(Context context){
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, uri);
		r.play();
	}

	/**
	 * Renders view off-screen into a bitmap. The view gets wrap-content params, is measured and
	 * laid out against the screen size, then drawn onto a canvas backed by a bitmap of its
	 * measured size. ARGB_4444 uses half the memory of ARGB_8888 at lower colour depth.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Metrics are filled only when a context is given; otherwise width and height stay 0. The
		// context must be an Activity here because it is cast to one.
		if(context != null && context.getApplicationContext() != null) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		view.setLayoutParams(new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels );
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Collects the IDs of every flagged sub-service across all groups as a comma-separated string.
	 * The trailing comma is cut off, and with no selections the result is an empty string. For
	 * example, flagged IDs 4 and 9 give "4,9".
	 */
	public static String getSelectedServiceIDs(ArrayList<CategoryGroup> fetchedServices) {
		StringBuilder serviceIds = new StringBuilder();
		for(int i = 0; i < fetchedServices.size(); i++) {
			CategoryGroup categoryGroupDropDown = fetchedServices.get(i);
			for(int j = 0; j < categoryGroupDropDown.getServices().size(); j++) {
				SubService subServiceDropDown = categoryGroupDropDown.getServices().get(j);
				if(subServiceDropDown.isServiceFlag()) {
					serviceIds.append(subServiceDropDown.getServiceID());
					serviceIds.append(",");
				}
			}
		}
		if(serviceIds.toString().length() > 0)
			return serviceIds.toString().substring(0, serviceIds.toString().length() - 1);
		else
			return serviceIds.toString();
	}

	/**
	 * Copies each group's id, name, fees and fee note into a new Items, keeping the list order.
	 * The group's item list is carried over only when it is non-null; otherwise Items keeps its
	 * own default.
	 */
	public static List<Items> convertCategoryToItems(ArrayList<CategoryGroup> fetchedServices) {
		List<Items> items = new ArrayList<>();
		for(int i = 0; i < fetchedServices.size(); i++) {
			Items item = new Items();
			item.setId(fetchedServices.get(i).getGroupId());
			item.setName(fetchedServices.get(i).getGroupName());
			item.setVisitFees(fetchedServices.get(i).getVisitFees());
			item.setCancellationFees(fetchedServices.get(i).getCancellationFees());
			item.setVisitFeesNote(fetchedServices.get(i).getVisitFeesNote());
			if(fetchedServices.get(i).getItems() != null) {
				item.setItems(fetchedServices.get(i).getItems());
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Builds one SubService per item, carrying only its name and id.
	 */
	public static List<SubService> convertItemsToSubService(List<Items> fetchedServices) {
		List<SubService> subServices = new ArrayList<>();
		for(int i = 0; i < fetchedServices.size(); i++) {
			SubService subService = new SubService();
			subService.setServiceName(fetchedServices.get(i).getName());
			subService.setServiceID(fetchedServices.get(i).getId());
			subServices.add(subService);
		}
		return subServices;
	}
}
