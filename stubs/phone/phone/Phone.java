// Stand-in for the phone, on Robolectric: it sets up the device (screen, locale, location permission,
// providers, network, sensors), launches MainActivity, performs a person's steps, waits for the app's
// work and reads the screen. The launcher (Run) and the tests drive the app through it.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import com.fenvonix.genie.geniechokchok.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class Phone {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /** Background work of the app's AsyncTasks waits here until settle runs it. */
    public final PausedExecutorService background = new PausedExecutorService();
    public Sensor temperatureSensor, humiditySensor;
    private Toast shownToast;

    /** Options as the launcher takes them: --sensors, --small, --locale=ko-KR, --deny-location, --gps-off, --network-off. */
    public static Phone launch(String... options) {
        List<String> given = List.of(options);
        Services.start();
        newProcess();
        Phone phone = new Phone();
        ShadowPausedAsyncTask.overrideExecutor(phone.background);
        String locale = "";
        for (String option : given) {
            if (option.startsWith("--locale=")) {
                locale = option.substring(9).replace("-", "-r") + "-";
            }
        }
        RuntimeEnvironment.setQualifiers(locale + (given.contains("--small") ? "w320dp-h470dp-mdpi" : "w360dp-h640dp-xhdpi"));
        if (!given.contains("--deny-location")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (given.contains("--network-off")) {
            shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        if (given.contains("--sensors")) {
            phone.temperatureSensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
            phone.humiditySensor = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
            SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
            shadowOf(sensors).addSensor(phone.temperatureSensor);
            shadowOf(sensors).addSensor(phone.humiditySensor);
        }
        phone.controller = Robolectric.buildActivity(MainActivity.class);
        phone.activity = phone.controller.get();
        LocationManager location = phone.activity.getSystemService(LocationManager.class);
        boolean gps = !given.contains("--gps-off");
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // The network provider follows --gps-off too, so both providers are always on or off
        // together, unlike Android's LocationManager, where each provider has its own enabled
        // state.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, gps);
        phone.controller.setup();
        phone.settle();
        return phone;
    }

    /** The app starts in a new process: none of its static state is left from an earlier launch. */
    private static void newProcess() {
        app.obvavik.PharmacyFinder.cancelAll();
        app.obvavik.PharmacyFinder.instance = null;
        app.obvavik.PharmacyFinder.callback = null;
        app.obvavik.RecentPlaceStore.drain();
        app.obvavik.SearchResultStore.results.clear();
        app.obvavik.KakaoAddressSearch.instance = null;
        app.obvavik.NearbyFragment.instance = null;
        app.obvavik.GuideDialogFragment.instance = null;
        app.obvavik.ProgressHelper.dialog = null;
        System.clearProperty(Services.DOWN);
    }

    /** Runs the app's queued background work and main-thread messages until none is left. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (background.runAll() > 0);
    }

    /** Performs one step of the launcher's: tap:ID[:N], type:TEXT, pick:N, sense:T,H, back, return:CODE. */
    public void step(String step) {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                String[] idAndIndex = arg.split(":");
                tap(idAndIndex[0], idAndIndex.length > 1 ? Integer.parseInt(idAndIndex[1]) : 1);
                break;
            case "type":
                EditText keyword = (EditText) find("keyword", 1);
                keyword.setText(arg);
                keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "pick":
                ((Spinner) find("distance", 1)).setSelection(Integer.parseInt(arg));
                break;
            case "sense":
                String[] values = arg.split(",");
                sense(temperatureSensor, Float.parseFloat(values[0]));
                sense(humiditySensor, Float.parseFloat(values[1]));
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "return":
                controller.pause();
                shadowOf(activity).callOnActivityResult(Integer.parseInt(arg), Activity.RESULT_CANCELED, null);
                if (!activity.isFinishing()) {
                    controller.resume();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    public void sense(Sensor sensor, float value) {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build(), sensor);
    }

    /** Taps the n-th shown view with that id; a tap on text that takes none reaches the row or button under it. */
    public void tap(String id, int n) {
        View view = find(id, n);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The n-th shown view (from 1) with that id name, in an open dialog first, then on the screen. */
    public View find(String id, int n) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, id, found);
        }
        if (found.size() < n) {
            throw new IllegalArgumentException("no shown view " + id + (n > 1 ? " #" + n : ""));
        }
        return found.get(n - 1);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private void collect(View view, String id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (id.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The screen as the launcher prints it: shown texts (of the fragment on top, if any), the open dialog, a new toast, started intents. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        View top = fragments.isEmpty() || fragments.get(fragments.size() - 1).getView() == null
                ? activity.getWindow().getDecorView() : fragments.get(fragments.size() - 1).getView();
        describe(top, out, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder texts = new StringBuilder();
            describe(dialog.getWindow().getDecorView(), texts, true);
            out.append("dialog: ").append(texts.toString().replace("\n", " ").trim()).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            out.append("intent: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
        }
        if (activity.isFinishing()) {
            out.append("finished\n");
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, boolean textsOnly) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, textsOnly);
            }
        } else if (id == null) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
        } else if (view instanceof TextView) {
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (textsOnly) {
            return;
        } else if (drawableId(view) > 0) {
            out.append(id).append(": [").append(view.getResources().getResourceEntryName(drawableId(view))).append("]\n");
        } else {
            out.append(id).append(": [shown]\n");
        }
    }

    /** The resource an image view's drawable came from, or 0. */
    private static int drawableId(View view) {
        return view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() : 0;
    }
}
