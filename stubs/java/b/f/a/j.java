// Stand-in for an obfuscated toast library (b.f.a.j): h(Application) keeps the context, u(text) shows a short Toast.
package b.f.a;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class j {
    private static Application app;

    private j() {
    }

    public static void h(Application application) {
        app = application;
    }

    /** Shows the text as a short toast, on the main thread; does nothing before h(..). */
    public static void u(final CharSequence text) {
        if (app == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
