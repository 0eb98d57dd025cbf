package lib.core.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of a screen (a FragmentActivity) and runs an action once
 * all of them are granted. The system's answer comes back to a small headless fragment, so the
 * screen needs no result handling of its own.
 */
public class PermissionHelper {
    private static final String FRAGMENT_TAG = "PermissionHelper";

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** Runs onGranted now if every permission is held, else asks and runs it when all are granted. */
    public void requestPermissions(String[] permissions, Runnable onGranted) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onGranted.run();
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.request(missing.toArray(new String[0]), onGranted);
    }

    public static class RequestFragment extends Fragment {
        private Runnable onGranted;

        void request(String[] permissions, Runnable onGranted) {
            this.onGranted = onGranted;
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // An empty result means the request was interrupted: nothing was granted.
            if (grantResults.length == 0 || onGranted == null) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Runnable action = onGranted;
            onGranted = null;
            action.run();
        }
    }
}
