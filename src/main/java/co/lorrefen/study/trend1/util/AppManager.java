/*
 * Keeps the signed-in user's id, name, email, mobile number, image and login flag in the app's
 * default SharedPreferences, plus a JSON map of playback positions per video. Every setter writes
 * at once with commit() under a key read from string resources, and every getter falls back to "",
 * false or 0 when nothing is stored. getInstance hands out one cached object, but the constructor
 * is public, so other instances can read and write the same preferences. Calling
 * setLoginStatus(false) blanks all profile fields before it stores the flag.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppManager {
    /**
     * Builds a new map on each call with two fixed entries: the application package name under
     * "ktx" and the constant "3.0" under "ktxx".
     */
    public static Map<String, String> getAppIdentity(Context mContext) {
        Map<String, String> appIdentity = new HashMap<>();
        appIdentity.put("ktx", mContext.getApplicationContext().getPackageName());
        appIdentity.put("ktxx", "3.0");
        return appIdentity;
    }

    private static AppManager appManager;
    private SharedPreferences preferences;
    private Context context;

    public AppManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Lazy and unsynchronized: the Context from the first call is kept for good and later ones are
     * ignored, and two threads arriving together could each build an instance.
     */
    public static AppManager getInstance(Context context) {
        if (appManager == null) {
            appManager = new AppManager(context);
        }
        return appManager;
    }

    public void setUserId(String userId) {
        // commit() writes to disk on the calling thread before it returns, so a getter called next
        // sees the new value.
        preferences.edit().putString(context.getResources().getString(R.string.pref_user_id), userId).commit();
    }

    public String getUserId() {
        return preferences.getString(context.getResources().getString(R.string.pref_user_id), "");
    }

    public void setProfileName(String profileName) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_name), profileName).commit();
    }

    public String getProfileName() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_name), "");
    }

    public void setProfileEmail(String profileEmail) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_email), profileEmail).commit();
    }

    public String getProfileEmail() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_email), "");
    }

    public void setProfileMobile(String profileMobile) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_mobile), profileMobile).commit();
    }

    public String getProfileMobile() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_mobile), "");
    }

    public void setUserImage(String userImage) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_image), userImage).commit();
    }

    public String getProfileImage() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_image), "");
    }

    public void setLoginStatus(boolean isLogin) {

        // Logging out overwrites each profile field with "", so the getters then return the same
        // as if nothing had been set; logging in leaves the fields as they are.
        if (!isLogin) {
            setUserId("");
            setProfileName("");
            setProfileEmail("");
            setProfileMobile("");
            setUserImage("");
        }

        preferences.edit().putBoolean(context.getResources().getString(R.string.pref_login_status), isLogin).commit();
    }

    public boolean isLogin() {
        return preferences.getBoolean(context.getResources().getString(R.string.pref_login_status), false);
    }

    /**
     * The positions live as one JSON object string, and Gson keeps the LinkedHashMap's insertion
     * order when it writes and reads it, so the first entry is always the oldest. For example,
     * with 21 ids stored, a new id removes the first one and is then added, which keeps the count
     * at 21. Updating an id that is already stored still drops the oldest entry, and a plain put
     * on an existing key leaves that key where it was in the order.
     */
    public void setSeekTo(String videoId, long seekTo) {
        String json = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        LinkedHashMap<String, Long> mapSeekTo;


        if (!ObjectUtil.notNull(json)) {
            mapSeekTo = new LinkedHashMap<>();
        } else {
            // The anonymous TypeToken subclass captures the full generic type, so Gson builds a
            // LinkedHashMap with Long values instead of its default map type.
            Type type = new TypeToken<LinkedHashMap<String, Long>>() {
            }.getType();
            mapSeekTo = new Gson().fromJson(json, type);
        }

        // Drop the oldest entry once more than 20 positions are stored
        if (mapSeekTo.size() > 20) {
            Iterator<Map.Entry<String, Long>> it = mapSeekTo.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                mapSeekTo.remove(entry.getKey());
            }
        }

        mapSeekTo.put(videoId, seekTo);
        preferences.edit().putString(context.getResources().getString(R.string.pref_seek_to), new Gson().toJson(mapSeekTo)).commit();
    }

    public long getSeekTo(String id) {
        String json = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        LinkedHashMap<String, Long> mapSeekTo;

        if (!ObjectUtil.notNull(json)) {
            return 0;
        }
        Type type = new TypeToken<LinkedHashMap<String, Long>>() {
        }.getType();
        mapSeekTo = new Gson().fromJson(json, type);
        // Returns 0 when the id has no entry, the same as when nothing is stored at all.
        return mapSeekTo.containsKey(id) ? mapSeekTo.get(id) : 0;
    }


}
