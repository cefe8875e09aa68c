package com.fentavik.seamless.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * The device's readings that targeting compares against, each read from the platform when asked.
 * A reading that is missing is "" rather than null, since request headers and comparisons use it.
 */
public class Device {

    /**
     * Last signal strength in dBm as text, "" until the first reading.
     */
    public static String currentSignalStrength = "";
    /**
     * Last battery temperature in whole degrees Celsius, -999 until the first reading.
     */
    public static int temp = -999;

    private PhoneStateListener signalListener = null;

    /**
     * Battery readings, taken from the last battery broadcast.
     */
    public class Battery {

        /**
         * Charge from 0 to 1.
         */
        public float getCurrentLevel(Context context) {
            Intent status = readBattery(context);
            if (status == null) {
                return 0;
            }
            int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            return (level < 0 || scale <= 0) ? 0 : level / (float) scale;
        }
    }

    public Battery getBattery() {
        return new Battery();
    }

    public Storage getExternalStorage() {
        return new Storage(Environment.getExternalStorageDirectory());
    }

    /**
     * Refreshes the readings kept in the static fields: the signal strength, through a listener
     * registered once (the caller's thread needs a looper, hence the UI thread), and the battery
     * temperature.
     */
    public void getCurrentSignalStrength(Context context) {
        readBattery(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        readSignalStrength(telephonyManager.getSignalStrength());
        if (signalListener == null) {
            signalListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    readSignalStrength(signalStrength);
                }
            };
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    public boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isConnectedToPower(Context context) {
        Intent status = readBattery(context);
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    @SuppressWarnings("deprecation")
    public boolean isWiredHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    /**
     * The ringer mode: "silent", "vibrate" or "normal".
     */
    public String isInMuteState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return "";
        }
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return "silent";
            case AudioManager.RINGER_MODE_VIBRATE:
                return "vibrate";
            default:
                return "normal";
        }
    }

    /**
     * The network operator's code (MCC and MNC), e.g. "28601".
     */
    public String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /**
     * "wifi", "ethernet", or the cellular generation ("2g", "3g", "4g", "5g"); "" when offline.
     */
    @SuppressWarnings("deprecation")
    public String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return cellularGeneration(info.getSubtype());
            default:
                return "";
        }
    }

    public String getName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The advertising id comes from Google Play services, which this library does not carry: "".
     */
    public String getAdvertisingID(Context context) {
        return "";
    }

    private static String cellularGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "";
            default:
                return "3g";
        }
    }

    private static void readSignalStrength(SignalStrength signalStrength) {
        if (signalStrength != null && !signalStrength.getCellSignalStrengths().isEmpty()) {
            currentSignalStrength = String.valueOf(signalStrength.getCellSignalStrengths().get(0).getDbm());
        }
    }

    private static Intent readBattery(Context context) {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status != null && status.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            temp = status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        }
        return status;
    }
}
