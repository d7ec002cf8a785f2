package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import com.telvovo.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

/**
 * Stand-in for the Android device: runs the app under Robolectric against the server stand-in.
 * The README's start command runs it (mvn test -Dtest=AppHost): it launches RegisterActivity,
 * follows each activity it starts and prints what the screen shows: on a fresh install the policy
 * over the login form; with a saved member (-Dmember=12 saves member 12 first) the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    static {
        // On the device, System.exit ends the app's process; here the app shares the host's JVM,
        // so an exit from the app's own code is turned into an exception instead.
        System.setSecurityManager(new SecurityManager() {
            // Empty, so every other permission is granted as with no manager.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Only exits with an app frame on the stack are refused; the test runner's own
                // exit still goes through.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().matches("(app|com\\.telvovo|com\\.eshragh|com\\.quavito)\\..*")) {
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }

    /** The app's statics as a new process has them: they outlive an activity, and each test is a new start. */
    public static void newProcess() {
        com.eshragh.MainActivity.scaleFactorBase = 0;
        com.eshragh.MainActivity.pendingAction = 0;
        com.eshragh.MainActivity.memberId = "-1";
        com.telvovo.PolicyActivity.policyAccepted = false;
        app.ui.ServerHelper.connection = null;
        DrawerActivity.exitRequested = true;
    }

    /** Saves member as a login saves it: config.dat holds the member id, then its home business, each after its length. */
    public static void saveMember(String member) throws Exception {
        AppServer.start();
        String business = AppServer.records.get("member", member).get("business");
        try (java.io.OutputStream config = RuntimeEnvironment.getApplication().openFileOutput("config.dat", 0)) {
            // write(int) keeps only the low byte, so each length must stay under 256.
            config.write(member.length());
            config.write(member.getBytes());
            config.write(business.length());
            config.write(business.getBytes());
        }
    }

    /** The launcher, started as the device starts it. */
    public static RegisterActivity launcher() throws Exception {
        AppServer.start();
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Starts each activity that the last one started, until the home page (with its content) or a screen that starts none. */
    public static Activity follow(Activity activity) throws Exception {
        // The home page's own starts (the splash and others) stay for the caller to read.
        for (Intent next; !(activity instanceof DrawerActivity) && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Class<?> type = Class.forName(next.getComponent().getClassName());
            // Robolectric only records a started intent, so the next activity is built here with
            // that intent, as the device would launch it.
            activity = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
        }
        for (int i = 0; activity instanceof DrawerActivity && i < 100 && texts(((DrawerActivity) activity).contentLayout).isEmpty(); i++) {
            Thread.sleep(100);
            // The main looper runs posted work only when idled, so the page's content appears
            // between these waits, up to about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The home page, started for a saved member. */
    public static DrawerActivity launch(String member) throws Exception {
        saveMember(member);
        return (DrawerActivity) follow(launcher());
    }

    /** Hands each packet to listener on another thread, one after the other, as the socket's reader does, before the UI thread runs. */
    public static void arrive(PacketListener listener, byte[]... packets) throws InterruptedException {
        Thread reader = new Thread(() -> {
            for (byte[] data : packets) {
                listener.onDataReceived(new Packet(ServerHelper.connection, data, true), data.length);
            }
        });
        reader.start();
        reader.join();
    }

    /** Whether listener is still registered on the app's connection. */
    public static boolean listening(PacketListener listener) throws Exception {
        // The field is private, so it is read by reflection.
        java.lang.reflect.Field listeners = network.SocketClient.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(ServerHelper.connection)).contains(listener);
    }

    /** The texts of the visible text views under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("member") != null) {
            saveMember(System.getProperty("member"));
        }
        RegisterActivity launcher = launcher();
        Activity screen = follow(launcher);
        if (!(screen instanceof DrawerActivity)) {
            System.out.println("Screen: " + screen.getClass().getName() + " over " + launcher.getClass().getName());
            System.out.println("Over: " + texts(screen.getWindow().getDecorView()));
            System.out.println("Under: " + texts(launcher.getWindow().getDecorView()));
            return;
        }
        DrawerActivity page = (DrawerActivity) screen;
        System.out.println("Screen: " + page.getClass().getName() + " (member " + com.eshragh.MainActivity.memberId + ")");
        System.out.println("Title bar: " + texts(page.findViewById(R.id.page)));
        System.out.println("Page: " + texts(page.contentLayout));
        Menu menu = ((NavigationView) page.findViewById(R.id.nav_view)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i).getTitle().toString());
        }
        System.out.println("Drawer: " + items);
        for (Intent started = shadowOf(page).getNextStartedActivity(); started != null; started = shadowOf(page).getNextStartedActivity()) {
            System.out.println("Started over it: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction()));
        }
    }
}
