/*
 * Saves and loads objects as Gson JSON strings in a named SharedPreferences file, one key per
 * class simple name. Each operation has two forms: one takes an explicit Context and file name,
 * the other uses the static mContext and FILE_NAME, which must both be set first or it throws
 * RuntimeException. Writes use commit, so they reach storage before the call returns.
 */
package net.garletor.garletor.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class SharedPreferencesUtils {

	/**
	 * Read only by the overloads without a Context parameter; assign it together with FILE_NAME
	 * before calling them.
	 */
	public static Context mContext;

    public static String FILE_NAME;

	private static Gson gson = new Gson();
    public static <T> void set(Context context, String fileName, T t) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String result = gson.toJson(t);
        // The key is the runtime class of t, so a subclass instance is stored under the subclass
        // name, where get with the parent class will not find it; two classes with the same simple
        // name share one key.
        editor.putString(t.getClass().getSimpleName(), result);
        editor.commit();
    }

    public static <T> void set(T t) {
        if (mContext == null || TextUtils.isEmpty(FILE_NAME))
            throw new RuntimeException("context or fileName is null");

        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String result = gson.toJson(t);
        editor.putString(t.getClass().getSimpleName(), result);
        editor.commit();
    }

	public static <T> T get(Context context, String fileName, Class<T> clazz) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A missing key yields null, which Gson turns into a null result; malformed JSON is
		// printed and null is returned as well.
		String result = sp.getString(clazz.getSimpleName(), null);
		T t = null;
		try {
			t = gson.fromJson(result, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

    public static <T> T get(Class<T> clazz) {
        if (mContext == null || TextUtils.isEmpty(FILE_NAME))
            throw new RuntimeException("context or fileName is null");

        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String result = sp.getString(clazz.getSimpleName(), null);
        T t = null;
        try {
            t = gson.fromJson(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

	public static <T> void clear(Context context, String fileName, Class<T> clazz) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Putting a null string removes the key, the same as calling remove.
		editor.putString(clazz.getSimpleName(), null);
		editor.commit();
	}

    public static <T> void clear(Class<T> clazz) {
        if (mContext == null || TextUtils.isEmpty(FILE_NAME))
            throw new RuntimeException("context or fileName is null");

        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(clazz.getSimpleName(), null);
        editor.commit();
    }
 
	public static void clearAll(Context context, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the file, including entries for other model classes.
		editor.clear();
		editor.commit();
	}

    public static void clearAll() {
        if (mContext == null || TextUtils.isEmpty(FILE_NAME))
            throw new RuntimeException("context or fileName is null");

        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

}
