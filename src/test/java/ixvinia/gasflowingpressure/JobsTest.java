/*
 * Drives the app under Robolectric the way a user would: it starts the launcher activity, fills
 * form fields, picks a calculation mode on the spinner, clicks buttons found by their visible
 * label and follows each started intent into the next activity. The helpers depend on that order,
 * since next only sees an intent after click has run the main looper, and calc and report each
 * pair one click with one next. Output columns are read back as newline-separated text and parsed
 * into doubles, so the tests can check depths, pressure profiles, graph series, report text and
 * the email chooser against the values shown on screen.
 */
package ixvinia.gasflowingpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Every input field on the form, used to fill all of them and then check what clear leaves
     * behind; the roughness field is the one expected to come back holding a value.
     */
    private static final int[] FIELDS = {R.id.in_sg, R.id.in_dia, R.id.in_rghns, R.id.in_tvd,
            R.id.in_theta, R.id.in_qg, R.id.in_pwh, R.id.in_twh, R.id.in_tbh, R.id.in_offdepth,
            R.id.in_offqg, R.id.in_offpres};

    /** Starts the launcher activity that the manifest names. */
    static Activity start() throws Exception {
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ixvinia.gasflowingpressure"));
    }

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The class is looked up by the name in the intent's component, so any activity the app
        // starts can be built; an intent without a component fails here.
        Class<? extends Activity> c =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup creates, starts, resumes and shows the activity, so its views are laid out and
        // ready to take clicks.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Clicks the button that shows the given label. */
    static void click(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // The search also matches views whose text merely contains the label, which is why the
        // count is checked next.
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // Requiring exactly one match keeps a click from landing on the wrong view when two views
        // share a label.
        assertEquals(1, found.size());
        // performClick returns true only when a click listener ran, so this also fails for a
        // button that has no handler.
        assertTrue(found.get(0).performClick());
        // Idling the main looper runs whatever the click posted before the test goes on, such as
        // the activity start that next reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the last click started. */
    static Activity next(Activity from) throws Exception {
        // Each started intent is taken once, so calling next again without a new click leaves open
        // with nothing to build.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the computation and opens its output screen. */
    static Activity calc(Activity main) throws Exception {
        click(main, R.string.calc);
        return next(main);
    }

    /** Opens the report of an output screen. */
    static Activity report(Activity output) throws Exception {
        click(output, R.string.report);
        return next(output);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Position 0 is the wellhead-pressure mode and position 1 the bottomhole-pressure mode, as the
     * first test shows through the relabeled pressure field.
     */
    static void mode(Activity activity, int pos) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(pos);
        // Idling lets the selection listener run before the test reads the relabeled field or
        // calculates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The values of one output column, top to bottom. */
    static double[] column(Activity output, int id) {
        // Trimming first keeps a trailing newline from giving an empty entry; for example
        // "0\n800\n" yields {0, 800}.
        String[] lines = text(output, id).trim().split("\n");
        double[] values = new double[lines.length];
        // A line that is not a number throws NumberFormatException and fails the test.
        for (int i = 0; i < lines.length; i++) values[i] = Double.parseDouble(lines[i]);
        return values;
    }

    /**
     * The five pressure columns of the output screen; the traverse tests check the same boundary
     * value and direction of change in every one.
     */
    static final int[] PRESSURES = {R.id.op_pres1, R.id.op_pres2, R.id.op_pres3, R.id.op_pres4,
            R.id.op_pres5};

    @Test
    public void startOpensTheFormAndTheModeRelabelsThePressure() throws Exception {
        Activity main = start();
        assertTrue(main instanceof MainActivity);
        assertEquals("Wellhead \nPress (Pwh)", text(main, R.id.info_pwh));
        mode(main, 1);
        assertEquals("Bottomhole \nPress (Pbh)", text(main, R.id.info_pwh));
        // Switching back shows the relabeling works both ways, not only once.
        mode(main, 0);
        assertEquals("Wellhead \nPress (Pwh)", text(main, R.id.info_pwh));
    }

    @Test
    public void bhpFromWhpMarchesDownFromTheWellhead() throws Exception {
        Activity main = start();
        type(main, R.id.in_sg, "0.65");
        type(main, R.id.in_tvd, "8000");
        type(main, R.id.in_pwh, "1000");
        // Only gravity, depth and wellhead pressure are typed; every other field keeps its
        // default.
        Activity output = calc(main);
        double[] depth = column(output, R.id.op_depth);
        // Eleven rows run from the surface at row 0 to the typed depth at row 10.
        assertEquals(11, depth.length);
        assertEquals(0, depth[0], 0);
        assertEquals(8000, depth[10], 0);
        for (int id : PRESSURES) {
            double[] p = column(output, id);
            assertEquals(1000.0, p[0], 0);
            // Each profile must start at the typed wellhead pressure and rise strictly with depth.
            for (int i = 1; i < p.length; i++) assertTrue(p[i] > p[i - 1]);
        }
        GraphView graph = output.findViewById(R.id.graph);
        // With no offset point the first graph holds three series and the second one; the report
        // test shows each gains a series once an offset point is given.
        assertEquals(3, graph.getSeries().size());
        assertEquals(1, ((GraphView) output.findViewById(R.id.graph2)).getSeries().size());
        // The curves start near the plot's top left corner: a tap there shows a point.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // A down event followed by an up event at the same spot is a tap, whose handler shows the
        // toast checked below.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, graph.getGraphContentLeft(),
                    graph.getGraphContentTop(), 0));
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Calculated:["));
    }

    @Test
    public void whpFromBhpMarchesUpFromTheBottom() throws Exception {
        Activity main = start();
        // In bottomhole mode the typed 3000 is the bottom value, so row 10 holds it and pressure
        // falls row by row toward the surface.
        mode(main, 1);
        type(main, R.id.in_pwh, "3000");
        Activity output = calc(main);
        for (int id : PRESSURES) {
            double[] p = column(output, id);
            assertEquals(3000.0, p[10], 0);
            for (int i = 1; i < p.length; i++) assertTrue(p[i - 1] < p[i]);
        }
    }

    @Test
    public void whpFromBhpStopsAtZeroWhereTheGasCannotReachTheSurface() throws Exception {
        Activity main = start();
        mode(main, 1);
        type(main, R.id.in_pwh, "100");
        // A low bottom pressure with a flow rate of 20 must give exactly 0 in every row above the
        // bottom, not negative pressures.
        type(main, R.id.in_qg, "20");
        double[] p = column(calc(main), R.id.op_pres1);
        assertEquals(100.0, p[10], 0);
        for (int i = 0; i < 10; i++) assertEquals(0.0, p[i], 0);
    }

    @Test
    public void emptyOrNonNumericFieldsKeepTheirDefaults() throws Exception {
        Activity main = start();
        // "abc" cannot be parsed, so depth keeps its default of 10000; the untouched pressure and
        // gravity show their defaults of 800 and 0.700.
        type(main, R.id.in_tvd, "abc");
        Activity output = calc(main);
        assertEquals(10000, column(output, R.id.op_depth)[10], 0);
        assertEquals(800.0, column(output, R.id.op_pres1)[0], 0);
        assertTrue(text(report(output), R.id.eEditTex1t).contains("Gas Specific Gravity=0.700 (air=1)"));
    }

    @Test
    public void clearEmptiesTheFormButTheRoughness() throws Exception {
        Activity main = start();
        // Roughness is filled too, so the check proves clear resets it to 0.0006 rather than
        // leaving the typed 12.
        for (int id : FIELDS) type(main, id, "12");
        click(main, R.string.clear);
        for (int id : FIELDS) assertEquals(id == R.id.in_rghns ? "0.0006" : "", text(main, id));
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception {
        Activity main = start();
        click(main, R.string.about);
        assertTrue(next(main) instanceof AboutActivity);
    }

    @Test
    public void reportEchoesTheRunAndTheOffsetPointOnlyWhenGiven() throws Exception {
        Activity main = start();
        type(main, R.id.in_pwh, "1000");
        Activity output = calc(main);
        String report = text(report(output), R.id.eEditTex1t);
        assertTrue(report.contains("Wellhead Pressure=1000.0 psia"));
        assertTrue(report.contains("Tubing Friction Factor=0.0149"));
        assertTrue(report.contains("Calculating the bottomhole pressures"));
        // The last depth row shows 10000, then 200, then the first pressure column's bottom value,
        // printed as the same double that the screen shows.
        assertTrue(report.contains(" 10000 \t 200\t  " + column(output, R.id.op_pres1)[10]));
        assertTrue(report.contains(" 10.0\t  " + column(output, R.id.op_pres5)[10]));
        // Without offset inputs the report leaves the offset section out.
        assertFalse(report.contains("Offset Well Data"));

        // Filling all three offset fields and recalculating from the same form adds one series to
        // each graph and the offset section to the report.
        type(main, R.id.in_offpres, "1500");
        type(main, R.id.in_offdepth, "8000");
        type(main, R.id.in_offqg, "4");
        output = calc(main);
        assertEquals(4, ((GraphView) output.findViewById(R.id.graph)).getSeries().size());
        assertEquals(2, ((GraphView) output.findViewById(R.id.graph2)).getSeries().size());
        report = text(report(output), R.id.eEditTex1t);
        assertTrue(report.contains("Offset Well Data\n_________________________________________________________\n"
                + "Pressure=1500.0 psia\nDepth=8000.0 ft\nGas Flow Rate=4.0 MMscfD"));
    }

    @Test
    public void emailSendsTheReportThroughAChooser() throws Exception {
        Activity report = report(calc(start()));
        click(report, R.string.email);
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Gas Tubing Performance Report from IxviNia", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body starts with the report as shown and then carries the traverse data below
        // it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(report, R.id.eEditTex1t)));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("PRESSURE TRAVERSE DATA"));
    }

    @Test
    public void zFactorFollowsTheStandingKatzChart() throws Exception {
        MainActivity main = (MainActivity) start();
        // Only element 0 of the returned array is checked, to within 0.001 of the chart reading.
        assertEquals(0.821, main.Zfactor(1.5, 2.0, 667.0, 0, 1e-8)[0], 0.001);
        assertEquals(0.461, main.Zfactor(1.1, 3.0, 667.0, 0, 1e-8)[0], 0.001);
    }
}
