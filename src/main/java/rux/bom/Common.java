package rux.bom;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Locale;

import rux.app.Application;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class Common {
    // Generic get/set DeviceUser
    public static Object getDeviceUser(Activity ctx) {
        // Reloads when no user is cached, or when the cached one is a DeviceUser and, given an
        // activity, Util.isCBReady reports ready, so it can be replaced.
        if (Global.deviceUser == null ||
            (Global.deviceUser instanceof DeviceUser && ctx != null && Util.isCBReady(ctx))) {
            WSHelper.initDeviceUser(ctx);
        }
        return Global.deviceUser;
    }

    // Store the user's DeviceUser ID in local preferences.
    static public void setDeviceUserId(long id) {
        SharedPreferences.Editor e = Application.mPrefs.edit();
        e.putLong("kodoDeviceUserId", id);
        // commit writes synchronously, so the id is stored before the in-memory copy changes.
        e.commit();
        
        // Update the static value in WSHelper
        WSHelper.userId = id;
    }
    
    // Get the device user ID, loading it from local preferences if not yet set
    static public long getDeviceUserId() {
        // Zero means not loaded yet, so a stored id of 0 is read from preferences again on every
        // call.
        if (WSHelper.userId == 0)
            WSHelper.userId = Application.mPrefs.getLong("kodoDeviceUserId", 0);
        
        return WSHelper.userId;
    }
    
    public static String getAppDefaultLcid() {
        // Default when nothing below matches.
        String content_lcid = "1033";

        // These clients always use Japanese
        if (Global.ACTIVE_CLIENT.equals("36")
                || Global.ACTIVE_CLIENT.equals("54")) {

            content_lcid = "1041";
        }

        // These clients always use Korean
        else if (Global.ACTIVE_CLIENT.equals("38")
                || Global.ACTIVE_CLIENT.equals("52")) {

            content_lcid = "1042";
        }
        else {
            // Default to Japanese (secondary language)
            if (Global.locale.equals("JP"))
                content_lcid = "1041";
            // Default to Korean (secondary language)
            else if (Global.locale.equals("KR"))
                content_lcid = "1042";
        }
        return content_lcid;
    }

    public static String getLocaleLcid() {
        String content_lcid = "1033";
        // Chinese is split by region: zh_CN and zh_SG give 2052, every other zh locale gives 1028.
        if (Locale.getDefault() != null) {
            String locale_lang = Locale.getDefault().getLanguage();
            if (locale_lang.equals("ja"))
                content_lcid = "1041";
            else if (locale_lang.equals("ko"))
                content_lcid = "1042";
            else if (locale_lang.equals("ar"))
                content_lcid = "8193";
            else if (locale_lang.equals("fr"))
                content_lcid = "1036";
            else if (locale_lang.equals("zh")) {
                if (Locale.getDefault().toString().equals("zh_CN") ||
                    Locale.getDefault().toString().equals("zh_SG"))
                    content_lcid = "2052";
                else
                    content_lcid = "1028";
            }
            else if (locale_lang.equals("nl"))
                content_lcid = "1043";
            else if (locale_lang.equals("pt"))
                content_lcid = "2070";
            else if (locale_lang.equals("vi"))
                content_lcid = "1066";
            else if(locale_lang.equals("ru"))
                content_lcid = "1049";
            else if(locale_lang.equals("uk"))
                content_lcid = "1058";
            else if(locale_lang.equals("it"))
                content_lcid = "1040";
            else if (locale_lang.equals("ms"))
                content_lcid = "1086";
            else if (locale_lang.equals("in") || locale_lang.equals("id"))
                    content_lcid = "1057";
        }
        // Any language not listed falls back to 1033.
        return content_lcid;
    }
}
