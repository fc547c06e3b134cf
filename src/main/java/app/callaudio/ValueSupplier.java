/*
 * Produces one of three values, with kind deciding both the cast of target and what is built; each
 * call to invoke creates a new object. Kind 0 names call_steps.txt inside the activity's files
 * directory. Kind 1 wraps the activity in a new BackDispatcher. Any other kind derives a provider
 * authority from the package name.
 */
package app.callaudio;

import android.content.Context;

import com.lenavireclem.app.MainActivity;

import activity.BackDispatcher;
import activity.BaseComponentActivity;

import embedding.HostActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import provider.ContextSource;

import java.io.File;

/**
 * Produces a value chosen by {@code kind}: the call steps file, a back
 * dispatcher, or the share provider authority.
 */
public final class ValueSupplier implements Function0<Object> {
    public final int kind;
    public final Object target;

    public ValueSupplier(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: {
                // The File is only a path; nothing here creates the file or checks that it exists.
                return new File(((MainActivity) this.target).getFilesDir(), "call_steps.txt");
            }
            case 1: {
                return new BackDispatcher((BaseComponentActivity) this.target);
            }
            default: {
                final ContextSource source = (ContextSource) this.target;
                // The activity is preferred over the plain context; if both are null,
                // getPackageName throws NullPointerException.
                Context context = (HostActivity) source.activity;
                if (context == null) {
                    context = (Context) source.context;
                }
                // For package name a.b the result is a.b.flutter.share_provider.
                return Intrinsics.stringPlus(context.getPackageName(), ".flutter.share_provider");
            }
        }
    }
}
