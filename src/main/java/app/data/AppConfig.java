package app.data;

/**
 * App-wide settings and run-time state, all held in static fields (the class is never
 * instantiated). Build settings keep the value given here; state fields start at the value the
 * screens expect before anything writes them.
 */
public class AppConfig {

    /** The local stand-in server for runs and tests (see service()); declared first, as the URLs below read it. */
    private static final String STAND_IN_SERVER = System.getProperty("standin.server");

    /* ------------------------------------------------------------------------------------------
     * Storage roots. Each is a folder path ending in "/" unless noted; none is known before a
     * Context exists, so all start as null and are filled at run time.
     * ---------------------------------------------------------------------------------------- */

    /** App files folder on external storage (the internal one when there is none); set by AppHelper.initStoragePaths. */
    public static String externalStoragePath;
    /** App files folder on internal storage; set by AppHelper.initStoragePaths. */
    public static String internalStoragePath;

    /**
     * Folder of the downloaded media: category images under "category/", entity images under
     * R.string.imageSaveLocationPart, audio packs under "audios/", recordings under "contribute/".
     * The names below are the same folder as read by other screens.
     */
    public static String basePath;
    /** Same folder as basePath (LanguageWordAdapter, NutrientValues, FcmUpdateDbIntentService). */
    public static String storagePath;
    /** Same folder as basePath (FoodDetailViewActivity). */
    public static String baseStoragePath;
    /** Same folder as basePath (ListViewDetailActivity). */
    public static String imageFolder;
    /** Same folder as basePath, handed to loadImageWithPicasso as the file location (CardAdapter, EntityCardAdapter). */
    public static String imageBasePath;
    /** Same folder as basePath, handed to loadImageWithPicasso as the file location (ExpandableMenuAdapter). */
    public static String imageBaseUrl;
    /** Same folder as basePath but without the trailing "/": callers append "/category/" (EntityCardAdapter2). */
    public static String baseUrl;

    /** Folder of the user database "user.db" and of the bundled audio packs (SplashScreen); the same folder as basePath. */
    public static String storageRoot;
    /** Same folder as storageRoot: DataProvider opens userDataDir + "user.db". */
    public static String userDataDir;

    /**
     * Folder that the bundled content database is extracted into, without the trailing "/"
     * (SplashScreen reads appDataRoot + "/country_guide/country_guide.db").
     */
    public static String appDataRoot;
    /**
     * appDataRoot + "/": DataProvider opens contentDir + "country_guide/country_guide.db". Its static
     * field databasePath reads it once when the class loads, so it must be set before that.
     */
    public static String contentDir;

    /* ------------------------------------------------------------------------------------------
     * Bundled assets extracted by SplashScreen on a version change.
     * ---------------------------------------------------------------------------------------- */

    /** Content database archives; extracting one yields appDataRoot/country_guide/country_guide.db. */
    public static String[] productionDbNames = {"country_guide.zip"};
    /** Audio pack archives; each is extracted into the folder named by its name up to the first '.' ("audios"). */
    public static String[] audioPackNames = {"audios.zip"};

    /**
     * The pack server (PackDownloadTask's URL, without the query): language packs are asked for a
     * download key and fetched here (?act=getkey / ?act=download&packageId=…&token=…), and
     * DownloadService fetches the image packs here too (?act=download&packageId=<zip name>).
     */
    public static String packServerUrl = service("https://packages.example/packagedownloads");

    /* ------------------------------------------------------------------------------------------
     * Run-time state.
     * ---------------------------------------------------------------------------------------- */

    /**
     * Storage check result: 0 until the start-up check (CheckSDCard) has found usable storage.
     * SplashScreen and AppHelper.openSdCardCheck send the user to CheckSDCard while it is 0.
     */
    public static int sdCardState = 0;

    /** Set on an app version change; the next category screen shows the in-app pack dialog once and clears it. */
    public static boolean isUpdatePending = false;
    /** Set by SplashScreen on a version change. */
    public static boolean isDatabaseResetNeeded = false;
    /** Set once the favourites (Edubank) have been synced with Firestore in this process. */
    public static boolean edubankSynced = false;
    /** Set once the user's reviews have been synced with Firestore in this process; UserActivity syncs while it is false. */
    public static boolean firebaseReviewsSynced = false;
    /** Set by PremiumActivity when it restarts the app after a purchase. */
    public static boolean launchAfterInapp = false;

    /** The storage permission is requested at most once per process from each share button, while these are true. */
    public static boolean canRequestStoragePermission = true;
    /** See canRequestStoragePermission (FoodDetailViewActivity). */
    public static boolean askStoragePermission = true;
    /** See canRequestStoragePermission (ListViewDetailActivity). */
    public static boolean showPermissionRationale = true;

    /* ------------------------------------------------------------------------------------------
     * Build settings.
     * ---------------------------------------------------------------------------------------- */

    /** The flora and animal tables are shown as "flora" / "fauna" sub-categories. */
    public static boolean floraFaunaMode = false;
    /** A test build: contributions carry the app name as the test app rather than the live app. */
    public static boolean isTestBuild = false;
    /** The app guides a city: contributed places carry its name as city rather than country. */
    public static boolean isCityGuide = false;
    /** Entity details leave out the city row. */
    public static boolean hideCity = false;
    /** Facts on the flyer show their country. */
    public static boolean showCountry = false;
    /** A paid build: the in-app pack dialog is never offered. */
    public static boolean isPremiumVersion = false;
    /** When true the pack dialog hides its download buttons. */
    public static boolean enabled = false;

    /* ------------------------------------------------------------------------------------------
     * Remote services. One setting, the system property standin.server (e.g.
     * http://127.0.0.1:18765), points them all at the local stand-in server of stubs/standin for
     * runs and tests; unset, the code's own URLs stay.
     * ---------------------------------------------------------------------------------------- */

    /** The URL itself, or with standin.server set, the same path on the stand-in server. */
    public static String service(String url) {
        // STAND_IN_SERVER is read once when the class loads, so setting standin.server later
        // changes none of the URLs computed above or below.
        if (STAND_IN_SERVER == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return STAND_IN_SERVER + (path < 0 ? "" : url.substring(path));
    }

    /** Base of the news RSS feed; the feed is newsFeedBaseUrl + "/news/world/europe/rss.xml" (NewsActivityNew, NewsLoader). */
    public static String newsFeedBaseUrl = service("https://feeds.bbci.co.uk");
    /**
     * Base of the cross-promotion service; CrousalActivityNew requests promotionServiceBaseUrl + "/promotion?appid=...&platform=android".
     * No trailing "/": the code's literal had "example//promotion", a target that an HTTP server may refuse (the stand-in's answers 400).
     */
    public static String promotionServiceBaseUrl = service("https://promo-service.example");

    /** Scheme and host of the Directions web service (RouteDetailViewActivity); see service(). */
    public static String directionsBaseUrl = service("https://maps.googleapis.com");
}
