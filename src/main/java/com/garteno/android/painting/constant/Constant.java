package com.garteno.android.painting.constant;

/**
 * Shared constants for note files, folders, server requests and intent extras.
 */
public class Constant {

    /**
     * Mode response
     */
    public static final String MODE_RESPONSE_F = "F";
    public static final String MODE_RESPONSE_A = "A";
    public static final String MODE_RESPONSE_D = "D";

    /**
     * Type file to group
     */
    public static final int NOTE_TYPE_ANDROID = 1;
    /**
     * Codes 1 to 7 are all distinct. Android kinds are 1, 4 and 6, iOS kinds are 2, 5 and 7, and
     * the server type is 3.
     */
    public static final int NOTE_TYPE_IOS = 2;
    public static final int NOTE_TYPE_SERVER = 3;
    public static final int NOTE_TYPE_ANDROID_MEMO = 4;
    public static final int NOTE_TYPE_IOS_MEMO = 5;
    public static final int NOTE_TYPE_ANDROID_DRAWING = 6;
    public static final int NOTE_TYPE_IOS_DRAWING = 7;

    /**
     * Separator for note name: {@link Constant#NOTE_ANDROID_EXTENSION}
     */
    public static final char NOTE_EXTENSION_SPLITER = '_';

    /**
     * Note end with {@link Constant#NOTE_ANDROID_EXTENSION}
     */
    public static final String NOTE_ANDROID_EXTENSION = "hbr";

    /**
     * Note end with {@link Constant#NOTE_ANDROID_TEXT_EXTENSION}
     */
    public static final String NOTE_ANDROID_TEXT_EXTENSION = "hbt";

    /**
     * Note end with {@link Constant#NOTE_IOS_EXTENSION}
     */
    public static final String NOTE_IOS_EXTENSION = "hdr";

    /**
     * Tracing file extension
     */
    public static final String TRACE_EXTENSION = "trc";

    /**
     * Image file extension
     */
    public static final String IMAGE_FILE_EXTENTION = "png";

    /**
     * Attachment file extension
     */
    public static final String ATTACHMENT_FILE_EXTENTION = "att";

    /**
     * Nomedia file name
     */
    public static final String FILE_NO_MEDIA = ".nomedia";

    /**
     * Note_type of request download file
     */
    public static final String NOTE_TYPE_TEXT = "txt";

    /**
     * Value mean bitmap is temp, not saved yet
     */
    public static final String TEMP_FILE_EXTENSION = "temp";

    /**
     * Note default name
     */
    public static final String NO_MEMO_NAME_START = "No memo";

    /**
     * Format note default name
     */
    public static final String NO_MEMO_NAME_FORMAT = "No memo_%s.%s";

    /**
     * Note default name
     */
    public static final String NO_MEMO_NAME = "No memo";

    /**
     * Note width and height as default size to generate icon
     */
    public static final int NOTE_ICON_WIDTH = 100;
    public static final int NOTE_ICON_HEIGHT = 100;

    /**
     * Date time format
     */
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Legal zone name
     */
    public static final String DIR_LEGAL_NAME = "!@A8";

    /**
     * Public folder name
     */
    public static final String DIR_PUBLIC_NAME = "!@A9";

    /**
     * Item query types
     */
    public static final int TYPE_EDITABLE = 5;
    public static final int TYPE_UNEDITABLE = 6;
    public static final int TYPE_FOLDER = 7;

    /**
     * File key use for moving/deleting
     */
    public static final String FILE_NOTE_NAME = "file1";
    /**
     * Keys for the note, PNG and trace files of one note in move and delete requests. The
     * attachment key "file" has the same value as KEY_FILE.
     */
    public static final String FILE_PNG_NAME = "file2";
    public static final String FILE_TRACE_NAME = "file3";
    public static final String FILE_ATT_NAME = "file";

    /**
     * Mode edit
     */
    public static final int MODE_EDIT_MULTIPLE = 1;
    public static final int MODE_EDIT_SINGLE = 2;
    public static final int MODE_DEFAULT = 3;

    /**
     * Device value send to server
     */
    public static final String ANDROID_DEVICE_VALUE = "A";
    /**
     * "A" is also the value of MODE_RESPONSE_A, so a bare value does not show which group it came
     * from.
     */
    public static final String IOS_DEVICE_VALUE = "I";

    /**
     * Config file name
     */
    public static final String CONFIG_FILE_NAME = ".config.config";

    /**
     * Type of directory
     */
    public static final int DIR_NORMAL_TYPE = 1;
    /**
     * Directory, grouping, edit-mode and query-type groups reuse small integers such as 1 to 3. A
     * field should hold values from one group only.
     */
    public static final int DIR_PUBLIC_TYPE = 2;
    public static final int DIR_LEGAL_TYPE = 3;

    /**
     * Grouping Mode
     */
    public static final int GROUP_MODE_DATE = 1;
    public static final int GROUP_MODE_MONTH = 2;
    public static final int GROUP_MODE_TYPE = 3;

    /**
     * Request CGI links
     */
    public static final String LINK_LOGOUT = "/eapproval/?mod=token";
    public static final String LINK_LOGIN = "/gw/login_app.php";
    /**
     * All five file operations share this one path, so these constants alone do not tell the
     * actions apart.
     */
    public static final String LINK_DOWNLOAD_FILE = "/post_it/view/action/Memo_Action.php";
    public static final String LINK_SYNC_REQUEST = "/post_it/view/action/Memo_Action.php";
    public static final String LINK_DELETE_FILE = "/post_it/view/action/Memo_Action.php";
    public static final String LINK_MOVE_FILE = "/post_it/view/action/Memo_Action.php";
    public static final String LINK_UPLOAD_FILE = "/post_it/view/action/Memo_Action.php";

    public static final String KEY_CACHE_ID = "cache_id";
    public static final String KEY_PATH = "p";
    public static final String KEY_RESULT = "r";
    public static final String KEY_FILE = "file";

    /**
     * Distinct from NO_MEMO_NAME ("No memo"), so the two defaults should not be compared with each
     * other.
     */
    public static final String NO_TITLE_NAME = "No title";

    /**
     * Intent extra keys
     */
    public static final String KEY_ATTACHED_ITEM = "model";
    /**
     * Sender and receiver of an intent must use the same constant for each extra.
     */
    public static final String KEY_VIRTUAL_NAME = "key_virtual_name";
    public static final String KEY_FILE_LIST = "file_list";
    public static final String KEY_FILE_INDEX = "file_index";

    public static final String OLD_FOLDER_VERSION = "My folder";

    public static final String SERVER_FOLDER_EXTENSION = "server";
}
