package common.base.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Stand-in for the maker's runtime permission helper: asks the user from any Context, through an
 * activity of its own, and calls back once every permission is granted (at once when they already
 * are).
 */
public class PermissionHelper {
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermission(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        if (allGranted(context, permissions)) {
            callback.onGranted();
            return;
        }
        pending.put(requestCode, callback);
        context.startActivity(new Intent(context, RequestActivity.class)
                .putExtra("requestCode", requestCode)
                .putExtra("permissions", permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"),
                    getIntent().getIntExtra("requestCode", 0));
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionCallback callback = pending.get(requestCode);
            pending.remove(requestCode);
            if (callback != null && allGranted(this, permissions)) {
                callback.onGranted();
            }
            finish();
        }
    }
}
