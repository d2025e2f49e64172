// Stands in for com.google.android.gms.wallet.AutoResolveHelper (Google Pay): delivers a task's
// outcome to the activity's onActivityResult; a failed task comes back as RESULT_ERROR.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String CODE = "com.google.android.gms.common.api.AutoResolveHelper.status";
    private static final String MESSAGE = CODE + "Message";

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        Intent data = new Intent();
        // A successful task's result is not put into the intent; the real helper writes it there,
        // such as the PaymentData that getFromIntent reads.
        int resultCode = task.isSuccessful() ? Activity.RESULT_OK : RESULT_ERROR;
        if (!task.isSuccessful()) {
            data.putExtra(CODE, RESULT_ERROR).putExtra(MESSAGE, "Google Pay is not available");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : new Status(data.getIntExtra(CODE, RESULT_ERROR), data.getStringExtra(MESSAGE));
    }
}
