/*
 * Drives the contribution screen as a user would, from the home screen's list cards through each
 * form (place, recipe, phrasebook entry, people list) to sending, then reads what arrived in
 * Firestore and under firebase_storage in the files directory. setUp initializes Firebase, clears
 * the current user, reports external storage as mounted, goes online and walks from the launch
 * screen to ActivityHomeNew. Every test but the Firebase UI one calls signIn first. Sending taps
 * the contribute button, runs the single enqueued Intent through
 * SaveContributionToFirebaseService.onHandleWork on its own thread, then idles the main looper so
 * that uploads and callbacks complete. The helpers at the end find views by hint, type or text in
 * the window's view tree.
 */
package com.seltavik.cg.contribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.seltavik.cg.activity.ContributePlaceMapLocationActivity;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;
import com.seltavik.cg.service.SaveContributionToFirebaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Contribution;

/** The contribution screen opened from the lists: each form sent with its photo or recording; checks; offline. */
@RunWith(RobolectricTestRunner.class)
public class ContributionFormsTest {

    /** The device's media store: the file behind a picture picked in the gallery (its DATA column). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps each content Uri a test hands out to the absolute path of the file behind it; it is
         * static so a test can fill it before the provider instance exists.
         */
        static final Map<Uri, String> files = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Always returns a one-column cursor with the DATA column; for an unknown Uri the
            // cursor is empty rather than null, so a reader that moves to the first row simply
            // finds none.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) {
                cursor.addRow(new Object[]{files.get(uri)});
            }
            return cursor;
        }

        /**
         * Creation succeeds and every Uri reports the JPEG type; insert returns null, and delete
         * and update change nothing and report 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The running application, used for permissions, preferences and the files and external-files
     * directories.
     */
    private Application app;
    /**
     * The home screen reached in setUp: the start of each list walk and the context for
     * contributionScreen.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "currentUser", null); // the stand-in keeps its user across tests
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.online();
        home = Host.start(Host.launchIntent(), 1);
        // The simple class name is compared, so no cast is needed; each pass opens the next
        // started activity, and a screen that starts none within 20000 ms makes open fail its
        // assertNotNull.
        while (!home.getClass().getSimpleName().equals("ActivityHomeNew")) { // the first start checks the storage
            home = open(home, Host.nextStarted(home, 20000));
        }
    }

    /**
     * Walks from the Castles card to the first row of that list, then to the last row of the place
     * list, which opens the form. The map picker is built from the intent the form started for
     * result; its done button stays disabled until a map click sets a point, and its result is
     * handed back with receiveResult. The point 43.2065, 2.3636 comes back with six decimals,
     * 43.206500,2.363600, both on screen and in lat_long.
     */
    @Test
    public void placeFormWithMapLocationAndCameraPhoto() throws Exception {
        signIn();
        Activity places = open(home, clickItem(open(home, clickItem(home, "Castles")), 0));
        ContributionActivity screen = (ContributionActivity) open(places, clickItem(places, recycler(places).getAdapter().getItemCount() - 1));
        type(screen, R.id.recipe_name, "Tour Test");
        field(screen, "Enter description").setText("A tower on the ramparts");

        screen.findViewById(R.id.selectLocationLayout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ContributePlaceMapLocationActivity picker = Robolectric.buildActivity(ContributePlaceMapLocationActivity.class, pick).setup().get();
        assertFalse(picker.findViewById(R.id.map_location_done).isEnabled());
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentByTag("contribute_place_map")).getMapAsync(m -> map[0] = m);
        // Idling lets the getMapAsync callback fill map[0]; reading it before that would find
        // null.
        Host.idle(Duration.ofMillis(100));
        map[0].getOnMapClickListener().onMapClick(new LatLng(43.2065, 2.3636));
        picker.findViewById(R.id.map_location_done).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("43.206500,2.363600", text(screen, R.id.textViewmapLatLong));

        takePhoto(screen);
        send(screen);
        Map<String, Object> doc = onlyContribution("Places");
        assertEquals("Tour Test", doc.get("name"));
        assertEquals("A tower on the ramparts", doc.get("description"));
        assertEquals("43.206500,2.363600", doc.get("lat_long"));
        // The form came from the Castles list, and the saved document records castle as its
        // table_name.
        assertEquals("castle", doc.get("table_name"));
        assertStored("user_photo", (String) doc.get("photo_path"));
        // The name field is empty again once the send has gone through, showing that the form was
        // reset.
        assertEquals("", text(screen, R.id.recipe_name));
    }

    /**
     * Adds three ingredients and three steps, then deletes the second of each with its row button,
     * so the first and third remain: Beans|500|g and Duck|2|legs, and Soak the beans|Bake slowly.
     * Ingredients are saved as a list of name|quantity|unit strings and steps as one string joined
     * by |. Servings typed as 4 comes back as the long 4L.
     */
    @Test
    public void recipeFormWithIngredientsStepsAndGalleryPhoto() throws Exception {
        signIn();
        Activity recipes = open(home, clickItem(open(home, clickItem(home, "Recipes")), 0));
        ContributionActivity screen = (ContributionActivity) open(recipes, clickItem(recipes, recycler(recipes).getAdapter().getItemCount() - 1));
        type(screen, R.id.recipe_name, "Cassoulet Test");
        type(screen, R.id.servings, "4");
        type(screen, R.id.cooking_time, "3 h");
        for (String[] ingredient : new String[][]{{"Beans", "500", "g"}, {"Salt", "1", "tsp"}, {"Duck", "2", "legs"}}) {
            type(screen, R.id.ingredient_name, ingredient[0]);
            type(screen, R.id.ingredient_quantity, ingredient[1]);
            type(screen, R.id.ingredient_unit, ingredient[2]);
            screen.findViewById(R.id.add_ingredient_button).performClick();
        }
        // Position 1 is the second row, Salt; clickRowButton adds the list's header count itself.
        clickRowButton(screen, R.id.list_ingredients, 1, R.id.delete_button);
        screen.findViewById(R.id.preparation).performClick();
        for (String step : new String[]{"Soak the beans", "Wrong step", "Bake slowly"}) {
            type(screen, R.id.description, step);
            screen.findViewById(R.id.add_preparation_step_button).performClick();
        }
        clickRowButton(screen, R.id.list_method, 1, R.id.delete);

        // A real 640 x 480 JPEG goes into the app's external DCIM folder; its byte length is kept
        // to show after sending that the original file was left unchanged.
        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "cassoulet.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        long pictureBytes = picture.length();
        // The gallery answer is a content Uri under the media authority; registering
        // MediaStoreProvider there makes the form's DATA query return the file's path.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        MediaStoreProvider.files.put(picked, picture.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        screen.findViewById(R.id.contribute_image).performClick();
        grantRequestedPermissions(screen);
        // Item 1 of the chooser dialog leads to the gallery intent; item 0, used in takePhoto,
        // leads to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        send(screen);
        Map<String, Object> doc = onlyContribution("Food");
        assertEquals("Cassoulet Test", doc.get("name"));
        assertEquals(4L, doc.get("servings"));
        assertEquals("3 h", doc.get("cooking_time"));
        assertEquals(Arrays.asList("Beans|500|g", "Duck|2|legs"), doc.get("ingredients"));
        assertEquals("Soak the beans|Bake slowly", doc.get("preparation_steps"));
        // The scaled photo is a copy: the user's own picture stays as it was.
        assertNotEquals(picture.getAbsolutePath(), doc.get("image_path"));
        assertEquals(pictureBytes, picture.length());
        assertStored("user_photo", (String) doc.get("photo_name"));
    }

    /**
     * The Phrasebook card opens the language list directly, and its last row opens the form.
     * Tapping record asks for permissions with request code 6, and recording starts only after the
     * grant is passed back. The bytes written to the recorder's output path must arrive in storage
     * with the same length.
     */
    @Test
    public void phrasebookFormWithRecording() throws Exception {
        signIn();
        // The phrasebook's base language, as the user chose it in the phrasebook's language menu.
        app.getSharedPreferences("myPref", 0).edit().putString("base_lang_selected", "english").apply();
        Activity languages = open(home, clickItem(home, "Phrasebook"));
        ContributionActivity screen = (ContributionActivity) open(languages, clickItem(languages, recycler(languages).getAdapter().getItemCount() - 1));
        type(screen, R.id.recipe_name, "Bonjour");
        type(screen, R.id.catEdittext, "Greetings");
        type(screen, R.id.phoneticEditText, "bon-zhoor");

        screen.findViewById(R.id.recordAudio).performClick();
        assertEquals(6, shadowOf(screen).getLastRequestedPermission().requestCode);
        grantRequestedPermissions(screen);
        assertTrue(ContributionActivity.isRecording);
        // The microphone's part: what the recorder writes while recording.
        byte[] recorded = new byte[4096];
        // 4096 bytes of value 7 are written straight to the output path the shadowed recorder
        // reports, so the uploaded audio file must be exactly 4096 bytes long.
        Arrays.fill(recorded, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(shadowOf(ContributionActivity.mediaRecorder).getOutputPath())) {
            out.write(recorded);
        }

        send(screen);
        // Sending stops the recording, which clears the static isRecording flag.
        assertFalse(ContributionActivity.isRecording);
        Map<String, Object> doc = onlyContribution("Language");
        assertEquals("Bonjour", doc.get("name"));
        assertEquals("Greetings", doc.get("category"));
        assertEquals("bon-zhoor", doc.get("phonetic"));
        File audio = assertStored("user_audio", (String) doc.get("audio_name"));
        assertEquals(recorded.length, audio.length());
    }

    /**
     * Runs without signIn, so tapping send opens the login dialog, and choosing email starts the
     * sign-in activity for result. That activity is driven in two steps, first the email, then the
     * name and password, and its result is handed back to the form, which then queues the save.
     * The newline typed in the description is stored as a space, a backslash, an n and a space,
     * and a login_info profile document is written for the new user.
     */
    @Test
    public void listFormSignsInThroughFirebaseUi() throws Exception {
        Activity people = open(home, clickItem(open(home, clickItem(home, "Famous People")), 0));
        ContributionActivity screen = (ContributionActivity) open(people, clickItem(people, recycler(people).getAdapter().getItemCount() - 1));
        type(screen, R.id.recipe_name, "Jean Test");
        field(screen, "Enter description").setText("Builder\nof walls");
        takePhoto(screen);

        screen.findViewById(R.id.contribute).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_email).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn).setup().get();
        field(form, "Email").setText("jean@example.org");
        button(form).performClick();
        // Each tap needs an idle so that the sign-in form shows its next fields before they are
        // looked up by hint.
        Host.idle(Duration.ofMillis(100));
        field(form, "First & last name").setText("Jean Contributor");
        field(form, "Password").setText("secret77");
        button(form).performClick();
        Host.idle(Duration.ofMillis(100));
        shadowOf(screen).receiveResult(signIn, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // The send helper is not used because the contribute tap already happened before sign-in;
        // only the queued work and the settling remain.
        runQueuedSave();
        settle();
        Map<String, Object> doc = onlyContribution("People");
        assertEquals("Jean Test", doc.get("name"));
        assertEquals("Jean Contributor", doc.get("contributor_name"));
        assertEquals("Builder \\n of walls", doc.get("description"));
        assertStored("user_photo", (String) doc.get("photo_name"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(FirebaseFirestore.getInstance().document("user_detail/" + uid + "/profile/login_info").get().getResult().exists());
    }

    /**
     * Uses contributionScreen with the food table, so no list walk is needed. Send stays disabled
     * while the name is empty or blank, and the exit confirmation flag stays false. An ingredient
     * without a unit is refused with a toast. Once Beans is added, " beans " with another quantity
     * and unit is refused as a duplicate, so names are compared after trimming and without regard
     * to case. A blank step is refused as well.
     */
    @Test
    public void formsRefuseEmptyRequiredFields() throws Exception {
        signIn();
        ContributionActivity screen = contributionScreen("food", "food_view");
        Button send = screen.findViewById(R.id.contribute);
        assertFalse(send.isEnabled());
        type(screen, R.id.recipe_name, "   ");
        assertFalse(send.isEnabled());
        assertFalse(ContributionActivity.isExitConfirmNeeded);

        type(screen, R.id.ingredient_name, "Beans");
        type(screen, R.id.ingredient_quantity, "500");
        screen.findViewById(R.id.add_ingredient_button).performClick();
        assertEquals(screen.getString(R.string.enter_all_ingredient_values), ShadowToast.getTextOfLatestToast());
        // The list has no adapter at all, not even an empty one, so the refused ingredient never
        // reached it.
        assertNull(((ListView) screen.findViewById(R.id.list_ingredients)).getAdapter());
        type(screen, R.id.ingredient_unit, "g");
        screen.findViewById(R.id.add_ingredient_button).performClick();
        type(screen, R.id.ingredient_name, " beans ");
        type(screen, R.id.ingredient_quantity, "1");
        type(screen, R.id.ingredient_unit, "kg");
        screen.findViewById(R.id.add_ingredient_button).performClick();
        assertEquals(screen.getString(R.string.can_t_add_duplicate_ingredients), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_ingredients)).getAdapter().getCount());
        type(screen, R.id.description, "  ");
        screen.findViewById(R.id.add_preparation_step_button).performClick();
        assertEquals(screen.getString(R.string.enter_all_preparation_step_values), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.recipe_name, "Cassoulet");
        assertTrue(send.isEnabled());
        type(screen, R.id.recipe_name, "");
        assertFalse(send.isEnabled());
    }

    /**
     * Sends with no active network: the form is still reset, but nothing reaches Firestore or the
     * storage folder, and one contribution is kept locally with category Places, a date ending in
     * _Offline Tower_0 and an image path. A pending contribution inserted directly stays pending
     * after an upload attempt made while offline. Back online, opening the Castles list resends
     * the kept one, with its date as the document id. A later upload call sends the pending one,
     * whose id joins date and name with an underscore after turning their spaces into dashes, and
     * stores its photo under the user's id followed by _pending.jpg.
     */
    @Test
    public void offlineContributionsAreKeptAndSentOnceOnline() throws Exception {
        signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ContributionActivity screen = contributionScreen("castle", "map_view");
        type(screen, R.id.recipe_name, "Offline Tower");
        field(screen, "Enter description").setText("Seen from the Aude");
        takePhoto(screen);
        // A null active network info is how this test puts the connectivity service offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(screen);
        assertEquals("", text(screen, R.id.recipe_name));
        assertEquals(0, FirebaseFirestore.getInstance().collection("user_contribution/android/Places/Carcassonne_840/users/" + uid + "/contributions").get().getResult().size());
        assertFalse(new File(app.getFilesDir(), "firebase_storage/user_contribution/user_photo").exists());
        List<Contribution> kept = new DataProvider(true).getFirebaseContributions();
        assertEquals(1, kept.size());
        assertEquals("Places", kept.get(0).getCategory());
        assertTrue(kept.get(0).getDate().endsWith("_Offline Tower_0"));
        assertNotNull(kept.get(0).getImagePath());

        File photo = new File(app.getExternalFilesDir(null), "pending.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        new DataProvider(true).insertContribution(new Contribution("Old Bridge", photo.getAbsolutePath(), null, "Seen from the river", "2024-05-01 10:00:00", "places", "castle"));
        // This attempt runs while still offline, and the pending row is still there afterwards.
        AppHelper.uploadFirstPendingContribution(screen);
        assertEquals(1, new DataProvider(true).getPendingContributions().size());
        Host.online();
        // back online, the next screen sends the kept contribution
        open(home, clickItem(home, "Castles"));
        // Polls at most 100 times with 100 ms of looper time each, giving the resend about 10 s of
        // looper time.
        for (int i = 0; i < 100 && !new DataProvider(true).getFirebaseContributions().isEmpty(); i++) {
            Host.idle(Duration.ofMillis(100));
        }
        assertTrue(new DataProvider(true).getFirebaseContributions().isEmpty());
        Map<String, Object> resent = FirebaseFirestore.getInstance().document("user_contribution/android/Places/Carcassonne_840/users/"
                + uid + "/contributions/" + kept.get(0).getDate()).get().getResult().getData();
        assertEquals("Offline Tower", resent.get("name"));
        assertEquals("Seen from the Aude", resent.get("description"));
        assertEquals(kept.get(0).getImagePath(), resent.get("image_path"));
        AppHelper.uploadFirstPendingContribution(screen);
        // Each pass also sleeps 20 ms, so the upload's own thread can progress between looper
        // runs.
        for (int i = 0; i < 100 && !new DataProvider(true).getPendingContributions().isEmpty(); i++) {
            Host.idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(new DataProvider(true).getPendingContributions().isEmpty());
        Map<String, Object> sent = FirebaseFirestore.getInstance().document("user_contribution/android/contribution/Carcassonne_840/users/"
                + uid + "/contributions/2024-05-01-10:00:00_Old-Bridge").get().getResult().getData();
        assertEquals("Seen from the river", sent.get("post_details"));
        assertStored("user_photo", uid + "_pending.jpg");
    }

    // ---- the host's part and the user's taps ----

    private void signIn() {
        // An address made from System.nanoTime keeps accounts distinct between calls; the returned
        // task is not awaited, and the user is read later through getCurrentUser.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann" + System.nanoTime() + "@example.org", "secret77");
    }

    /** The contribution screen as the lists start it (request 7150), for the rules that need no list. */
    private ContributionActivity contributionScreen(String table, String detailViewType) {
        Intent intent = new Intent(home, ContributionActivity.class).putExtra("table_name", table).putExtra("detail_view_type", detailViewType);
        ContributionActivity screen = Robolectric.buildActivity(ContributionActivity.class, intent).setup().get();
        // 300 ms of idling lets the screen finish setting up before a test types into it.
        Host.idle(Duration.ofMillis(300));
        return screen;
    }

    /** Taps the photo, lets the permission request through if one is made, and takes a picture with the camera. */
    private void takePhoto(ContributionActivity screen) {
        // Read before the tap: an answer to a permission request is expected only when the camera
        // permission is still missing.
        boolean asks = app.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        screen.findViewById(R.id.contribute_image).performClick();
        if (asks) {
            grantRequestedPermissions(screen);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        Host.idle(Duration.ofMillis(100));
    }

    /** The user allows what the form asked for; the system hands the answer to the screen. */
    private void grantRequestedPermissions(Activity screen) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Host.idle(Duration.ofMillis(100));
    }

    private void send(ContributionActivity screen) throws Exception {
        screen.findViewById(R.id.contribute).performClick();
        Host.idle(Duration.ofMillis(100));
        runQueuedSave();
        settle();
    }

    /** The system runs the enqueued job: SaveContributionToFirebaseService handles its work on a worker thread. */
    private void runQueuedSave() throws Exception {
        // Exactly one Intent must be queued under id 1105.
        List<Intent> queued = EnqueuedWork.take(1105);
        assertEquals(1, queued.size());
        final Intent work = queued.get(0);
        final SaveContributionToFirebaseService service = Robolectric.buildService(SaveContributionToFirebaseService.class).create().get();
        // onHandleWork is called by reflection on a separate thread, and join waits for it;
        // anything it posts to the main looper is left for settle to run.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work)));
        worker.start();
        worker.join();
    }

    /** Lets the save, the uploads (on their own thread) and the form's delayed switch finish. */
    private static void settle() throws InterruptedException {
        // 20 passes of 100 ms looper time plus a 20 ms sleep: about 2 s of looper time and 400 ms
        // of real time for the other threads.
        for (int i = 0; i < 20; i++) {
            Host.idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The user's collection for a type such as Places, Food, Language or People must hold exactly
     * one document, whose fields are returned for the checks.
     */
    private Map<String, Object> onlyContribution(String type) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        QuerySnapshot docs = FirebaseFirestore.getInstance().collection("user_contribution/android/" + type
                + "/Carcassonne_840/users/" + uid + "/contributions").get().getResult();
        assertEquals(1, docs.size());
        return docs.iterator().next().getData();
    }

    private File assertStored(String folder, String name) {
        assertNotNull(name);
        // A missing file has length 0, so the check fails both when nothing was uploaded and when
        // an empty file was written.
        File file = new File(app.getFilesDir(), "firebase_storage/user_contribution/" + folder + "/" + name);
        assertTrue(file + " is not in the Storage stand-in", file.length() > 0);
        return file;
    }

    private static void clickRowButton(Activity screen, int listId, int position, int buttonId) {
        ListView list = screen.findViewById(listId);
        // The row view is built from the adapter with no recycled view; headers come first in a
        // ListView's positions, hence the shift by the header count.
        list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(buttonId).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity open(Activity from, Intent next) throws Exception {
        assertNotNull(next);
        // The class named in the intent's component is built and fully set up, then the looper
        // runs for 300 ms.
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Host.idle(Duration.ofMillis(300));
        return opened;
    }

    /**
     * Scrolls to each position so its holder is bound; a position with no holder is searched as an
     * empty placeholder View. An exact TextView match clicks that position through the int
     * overload and returns the intent it starts.
     */
    private static Intent clickItem(Activity activity, String text) {
        RecyclerView list = recycler(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.idle(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            for (View v : views(holder == null ? new View(activity) : holder.itemView)) {
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                    return clickItem(activity, i);
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static Intent clickItem(Activity activity, int position) {
        RecyclerView list = recycler(activity);
        list.scrollToPosition(position);
        Host.idle(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits up to 5000 ms for the activity the click starts.
        return Host.nextStarted(activity, 5000);
    }

    private static EditText field(Activity activity, String hint) {
        // The hint goes through String.valueOf, so a field with no hint becomes the text null and
        // does not match a hint passed in.
        return (EditText) shown(activity, v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
    }

    private static Button button(Activity activity) {
        // The first shown Button in view-tree order; on the sign-in form that is the one tapped to
        // go on.
        return (Button) shown(activity, v -> v instanceof Button);
    }

    private static RecyclerView recycler(Activity activity) {
        return (RecyclerView) shown(activity, v -> v instanceof RecyclerView);
    }

    /**
     * Search is depth-first, parents before children, in child order; only shown views count, so
     * hidden parts of a form are skipped.
     */
    private static View shown(Activity activity, Predicate<View> wanted) {
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v.isShown() && wanted.test(v)) {
                return v;
            }
        }
        throw new AssertionError("not shown");
    }

    /**
     * The view itself comes first, then each child's subtree in order; a view that is not a group
     * yields a list of one.
     */
    private static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }
}
