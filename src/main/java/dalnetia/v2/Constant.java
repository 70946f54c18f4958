/*
 * Central table of keys and codes shared across the app: preference keys, bundle extra keys,
 * integer codes for action-bar commands, popup entries, HTTP results and file sources, plus one
 * helper that turns a delete-time option into milliseconds. Most members are static final with
 * literal values, which makes them constant variables in Java, so their values are fixed into
 * every class that uses them at build time. OTHER_POPUP, ROOT_POPUP and TRASH_POPUP are plain
 * static ints, read at run time and open to reassignment.
 */
package dalnetia.v2;

import android.content.Context;
import android.os.Build;

public class Constant {

    public static final String ACTIVITY_PREVIEW_OFFSET = "position__";
    public static final String ACTIVITY_MEMO_HISOTRY = "memo_history";
    public static final String ACTIVITY_IS_SHOW_LOADMORE = "show_load_more";
    public static final String ACTIVITY_LOGIN_FORCE_AUTO_LOGIN = "force_auto_login";
    public static final String ACTIVITY_PREVIEW_BITMAP = "preview_bitmap";
    public static final String ALL_HISTORY_ACTIVITY = "${packageName}.AllHistoryActivity";

    /**
     * Build.MODEL is not a constant expression, so this value is read when the class is first
     * initialised rather than fixed into callers at build time.
     */
    public static final String DEVICE_PHONE_MODEL = Build.MODEL;
    public static final String DEVICE_CLIENT_API_VER = "20130128";

    public static final String DEVICE_TYPE = "ANDROID";

    /**
     * SEARCH_PATH and FAVORITE_PATH are built on this prefix, giving ".../Search" and
     * ".../Favorites".
     */
    public static final String PATH_PREFIX = ".../";

    public static final String DIR_ALL = "ALL";
    public static final String DIR_EMPTY = "";
    public static final String DIR_SORT_EMPTY = "";

    public static final String DIR_ASC = "ASC";
    public static final String DIR_DESC = "DESC";

    public static final int ACTIVITY_MEMO_DATA = 1;
    public static final int ACTIVITY_HISTORY_DATA = 2;

    /**
     * Not final, unlike its neighbours, so any code can change it at run time and it cannot serve
     * as a switch case label.
     */
    public static int OTHER_POPUP = 4;

    public static final String PREF_TOKEN = "token";

    // Maps a delete-time option position to its millisecond value; -1 for unknown positions.
    public static long getDeleteTimeInMilisecond(Context context, int delPos) {
        // Position 0, negatives and anything above 6 have no case and keep this value.
        long miliSecond = -1;
        switch (delPos){
            // Each value is a number of days times 86,400,000 ms: position 1 is 30 days, 2 is 60,
            // 3 is 120, 4 is 180, 5 is 365 and 6 is 730. The L suffix is needed because every one
            // of these values exceeds 2,147,483,647 and would not fit an int literal.
            case 1: miliSecond= 2592000000L; break;
            case 2: miliSecond= 5184000000L; break;
            case 3: miliSecond= 10368000000L; break;
            case 4: miliSecond= 15552000000L; break;
            case 5: miliSecond= 31536000000L; break;
            case 6: miliSecond= 63072000000L; break;
            default:
                break;
        }
        return miliSecond;
    }

    public static final int HTTP_OK = 1;
    public static final int HTTP_FAIL = -1;
    public static final int HTTP_SESSION_EXPIRED = -3;

    /**
     * Action-bar command ids run 0 through 23 without gaps, then jump to 30 and 31; all are
     * distinct, so one switch can dispatch on any of them.
     */
    public static final int ACTION_BAR_NOTHING = 0;
    public static final int ACTION_BAR_HOME = 1;
    public static final int ACTION_BAR_FAVORITE = 2;
    public static final int ACTION_BAR_SEARCH = 3;
    public static final int ACTION_BAR_UPLOAD = 4;
    public static final int ACTION_BAR_MORE = 5;
    public static final int ACTION_BAR_MORE_DOWNLOAD = 6;
    public static final int ACTION_BAR_MORE_NEW_FOLDER = 7;
    public static final int ACTION_BAR_MORE_DELETE = 8;
    public static final int ACTION_BAR_MORE_COPY = 9;
    public static final int ACTION_BAR_MORE_MOVE = 10;
    public static final int ACTION_BAR_MORE_FAVORITE = 11;
    public static final int ACTION_BAR_MORE_SETTING = 12;
    public static final int ACTION_BAR_MORE_LOGOUT = 13;
    public static final int ACTION_BAR_DONE = 14;
    public static final int ACTION_BAR_CANCEL = 15;
    public static final int ACTION_BAR_RENAME = 16;
    public static final int ACTION_BAR_SEARCH_HOME = 17;
    public static final int ACTION_BAR_SEARCH_SEARCH = 18;
    public static final int ACTION_BAR_MORE_UN_FAVORITE = 19;
    public static final int ACTION_BAR_MORE_HISTORY = 20;
    public static final int ACTION_BAR_EMPTY = 21;
    public static final int ACTION_BAR_RESTORE = 22;
    public static final int ACTION_BAR_UPLOAD_FROM_GALLERY = 23;

    public static final int ACTION_BAR_FILE_EXPLORER = 30;
    public static final int ACTION_BAR_MORE_SORT = 31;

    /**
     * Popup ids are distinct from each other, with -1 meaning none; 10, 18 and 21 to 23 are not
     * assigned, and logout sits at 100. They overlap numerically with the action-bar ids, so a
     * value only has meaning together with the set it came from.
     */
    public static final int POPUP_NOTHING = -1;
    public static final int POPUP_SHARE = 1;
    public static final int POPUP_FAVOURITE = 2;
    public static final int POPUP_DELETE = 3;
    public static final int POPUP_MORE = 4;
    public static final int POPUP_DOWNLOAD = 5;
    public static final int POPUP_NEW_FOLDER = 6;
    public static final int POPUP_COPY = 7;
    public static final int POPUP_MOVE = 8;
    public static final int POPUP_SETTING = 9;
    public static final int POPUP_LOGOUT = 100;
    public static final int POPUP_UN_FAVOURITE = 11;
    public static final int POPUP_ALL_HISTORY = 12;
    public static final int POPUP_HISTORY = 13;
    public static final int POPUP_MEMO = 14;
    public static final int POPUP_RESTORE = 15;
    public static final int POPUP_EMPTY = 16;
    public static final int POPUP_RENAME = 17;
    public static final int POPUP_EDIT_IMAGE = 19;
    public static final int POPUP_DELETE_IMAGE = 20;

    public static final int POPUP_FILE_EXPLORER = 24;
    public static final int POPUP_SORT = 25;

    /**
     * Not final, so they can be reassigned at run time; their values 1 and 2 equal POPUP_SHARE and
     * POPUP_FAVOURITE.
     */
    public static int ROOT_POPUP = 1;
    public static int TRASH_POPUP = 2;

    /**
     * Both switches are false, so any branch guarded only by them is skipped.
     */
    public static final boolean BUILD_CONFIG_SOFT_BANK = false;
    public static final boolean BUILD_CONFIG_SOFT_BANK_ = false;
    public static final String BUILD_DOMAIN_DEFAULT_SOFT_BANK = "api.filebox.example";

    /**
     * Preference key strings must stay unchanged across releases, because values already saved
     * under an old key would no longer be found.
     */
    public static final String PREF_MODE_EDIT = "pref_mode_edit";
    public static final String PREF_SORT_ORDER = "pref_sort_order";
    public static final String PREF_SORT_TYPE = "pref_sort_type";
    public static final String PREF_ACTIONBAR = "pref_actionbar";
    public static final String PREF_UPLOAD_WIFI = "cloudisk_upload_wifi";
    public static final String PREF_LOCAL_PASS = "local_pass";
    public static final String PREF_LOCAL_ACCESS_TEMP = "local_access_temp";
    public static final String PREF_LOCAL_ACCESS = "local_access";
    public static final String PREF_H_MAIL_KEY = "pref_h_mail_key";
    public static final String PREF_DEVICE_ID = "pref_device_id";
    public static final String PREF_DEVICE_WIDTH = "pref_device_width";
    public static final String PREF_DEVICE_HEIGHT = "pref_device_height";

    public static final String PREF_ID = "cloudisk_id";
    public static final String PREF_DOMAIN = "cloudisk_domain";
    public static final String PREF_SESSION = "cloudisk_session";
    public static final String PREF_GW_SESSION = "cloudisk_gw_session";
    public static final String PREF_PASS = "cloudisk_pass";
    public static final String PREF_LOGINED = "logined";
    public static final String PREF_AUTO_LOGIN = "cloudisk_auto_login";
    /**
     * CloudiskApp.checkLanguage reads the saved language under this key.
     */
    public static final String PREF_CURRENT_LANG = "cloudisk_current_language";
    public static final String PREF_CURRENT_GW_LANG = "cloudisk_current_GW_language";
    public static final String PREF_AUTO_UPLOAD = "cloudisk_auto_upload";
    public static final String PREF_DELETE_TIME_POSITION = "delete_time";
    public static final String PREF_DELETE_TIME_POSITION_MILISECOND = "delete_time_milisecond";

    public static final String KEY_NEED_LOGGED_OUT = "key_need_logged_out";
    public static final String PREF_LOCAL_CATEGORY = "local_category";

    public static final int FILE_TAKE_PHOTO = 1;
    public static final int FILE_TAKE_VIDEO = 2;
    public static final int FILE_CHOOSE_VIDEO = 3;
    public static final int FILE_CHOOSE_PHOTO = 4;
    public static final int FILE_ETC = 5;
    public static final int FILE_EXPLORER = 6;

    /**
     * Bundle extra keys; all but BUNDLE_ACTIVITY_RESULT use their own constant name as the string
     * value.
     */
    public static final String BUNDLE_FAVORITE = "BUNDLE_FAVORITE";
    public static final String BUNDLE_ITEM_PATH = "BUNDLE_ITEM_PATH";
    public static final String BUNDLE_SORT_DATE = "BUNDLE_SORT_DATE";
    public static final String BUNDLE_SORT_SIZE = "BUNDLE_SORT_SIZE";
    public static final String BUNDLE_SORT_NAME = "BUNDLE_SORT_NAME";
    public static final String BUNDLE_TOTAL_DOWNLOAD = "BUNDLE_TOTAL_DOWNLOAD";
    public static final String BUNDLE_REVERT_FILE_KEY = "BUNDLE_REVERT_FILE_KEY";
    public static final String BUNDLE_CURRENT_OFFSET = "BUNDLE_CURRENT_OFFSET";
    public static final String BUNDLE_SEARCH_KEY = "BUNDLE_SEARCH_KEY";
    public static final String BUNDLE_RANGE = "BUNDLE_RANGE";
    public static final String BUNDLE_DIR_KEY = "BUNDLE_DIR_KEY";
    public static final String BUNDLE_ACTIVITY_RESULT = "result";

    public static final String SEARCH_PATH = PATH_PREFIX + "Search";
    public static final String FAVORITE_PATH = PATH_PREFIX + "Favorites";

    public static final int DIR_LIMIT = 20;

    public static final String SEARCH_RANGE = "name";

    public static final String TYPE_PUSH = "alarm";
    public static final String DEVICE_TYPE_PUSH = "android";
    public static final String REGISTER_SERVER_LINK = "/eapproval/?mod=push_reg";

    public static final String APIKEY_PUSH = "1234567890";
    public static final String PORT_XMPP_PUSH = "5222";

    public static final String DIR_KEY = "star";

    public static final String HTTP_MODE_ADD = "ADD";
    public static final String HTTP_MODE_DEL = "DEL";


    public static final int MAX_FILE_SELECTED = 50;

    /**
     * Push request ids 49 and 50; the 50 here is separate from MAX_FILE_SELECTED above, so
     * changing one does not affect the other.
     */
    public static final int HTTP_REQUEST_REGISTER_PUSH = 49;
    public static final int HTTP_REQUEST_REMOVE_USER_PUSH = 50;

}
