// Stand-in for the JCore push SDK's JCoreInterface: a registration id of this installation, kept in SharedPreferences.
package cn.jiguang.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JCoreInterface {

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
