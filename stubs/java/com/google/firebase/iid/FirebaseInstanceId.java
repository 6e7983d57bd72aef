// Stand-in for Firebase Instance ID: a token made once per install and kept in the app's SharedPreferences;
// a new token is handed to the app's MESSAGING_EVENT service (onNewToken), as Firebase does.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public final class FirebaseInstanceId {

	private static final String TOKEN = "token";
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	private static SharedPreferences prefs() {
		return AppGlobals.getInitialApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
	}

	public synchronized String getToken() {
		String token = prefs().getString(TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs().edit().putString(TOKEN, token).commit();
			entregarToken(AppGlobals.getInitialApplication(), token);
		}
		return token;
	}

	public synchronized void deleteInstanceId() throws IOException {
		prefs().edit().remove(TOKEN).commit();
	}

	private static void entregarToken(Context context, String token) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (!services.isEmpty()) {
			intent.setClassName(context, services.get(0).serviceInfo.name);
		}
		context.startService(intent.putExtra(TOKEN, token));
	}
}
