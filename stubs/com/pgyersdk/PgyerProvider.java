// Stand-in for the app-distribution SDK's content provider (the SDK is not served). Declared in the
// manifest, it is created before Application.onCreate and only keeps the application context in
// the static `context` (read by the feedback shake detector and shutter sound). It holds no data.
package com.pgyersdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PgyerProvider extends ContentProvider {

    /** The application context, set when the provider is created. */
    public static Context context;

    @Override
    public boolean onCreate() {
        Context own = getContext();
        context = own == null ? null : own.getApplicationContext() != null ? own.getApplicationContext() : own;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
