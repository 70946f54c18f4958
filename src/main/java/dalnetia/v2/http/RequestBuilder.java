/*
 * Static builders for the XML bodies sent to the cloudXml.cgi endpoint, the query strings for
 * download and upload, and the push-registration path. Each builder fills a fixed template with
 * String.format. Apart from login and push registration, every builder also inserts the session
 * stored by setToken, so setToken must run before them. Free text such as names, keywords and memo
 * bodies goes through escapeXml, while keys and other values are inserted as given. Apart from the
 * login and push-registration builders, each builder logs its result with Log.v before returning
 * it.
 */
package dalnetia.v2.http;

import android.util.Base64;

import dalnetia.v2.Constant;
import dalnetia.v2.log.Log;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;
import dalnetia.v2.sharefolder.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

public class RequestBuilder {
    /**
     * Stays null until setToken is called, and String.format then writes the text "null" into
     * every session attribute.
     */
    private static String session;
    private static final String SERVER_URL = "https://#USERDOMAIN#/cgi-bin/cloudXml.cgi";
    private static final String SERVER_URL_PUSH = "https://#USERDOMAIN#";
    private static final String SERVER_URL_HTTP = "http://#USERDOMAIN#/cgi-bin/cloudXml.cgi";

    public static void setToken(String _session) {
        session = _session;
    }

    /**
     * String.replace swaps every placeholder occurrence for the domain verbatim, with no
     * validation.
     */
    public static String getURL(String userDomain) {
        return SERVER_URL.replace("#USERDOMAIN#", userDomain);
    }

    public static String getURLPush(String userDomain) {
        return SERVER_URL_PUSH.replace("#USERDOMAIN#", userDomain);
    }

    public static String getURLHttp(String userDomain) {
        return SERVER_URL_HTTP.replace("#USERDOMAIN#", userDomain);
    }

    /**
     * Login request; the password is sent base64-encoded.
     */
    public static String createPostLogin(String id, String password,
                                         String deviceId, String token) {
        // Only the id is XML-escaped; deviceId and token are inserted as given, while VER and
        // CLIENT are fixed literals.
        String strPost = "<XML><LOGIN ID=\"%s\" PASSWORD=\"%s\" ENCODE=\"base64\" DEVICEID=\"%s\" TOKEN=\"%s\" VER=\"%s\" PCNAME=\"%s\" CLIENT=\"%s\" >"
                + "</LOGIN></XML>";

        // The password bytes use the platform default charset, and Base64.DEFAULT wraps lines, so
        // the encoded value ends with a newline.
        String base64Pwd = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        strPost = String.format(strPost, escapeXml(id), base64Pwd, deviceId, token,
                "20130128", Constant.DEVICE_PHONE_MODEL,
                "ANDROID");

        return strPost;
    }

    public static String createPostFileList(String language, String folderKey,
                                            String pKey, int fileBeginIndex, int fileCount, String sortSize,
                                            String sortName, String sortTime) {
        // Offset and limit are formatted with %d, while the sort element is added later through
        // the #SORTTYPE# placeholder because it is optional.
        String strPost = "<XML><LIST SESSION =\"%s\" LANGUAGE=\"%s\"><DIRKEY OFFSET=\"%d\" LIMIT=\"%d\">%s</DIRKEY>"
                + "#SORTTYPE#</LIST></XML>";
        strPost = String.format(strPost, session, language, fileBeginIndex,
                fileCount, folderKey);
        String sort = "";
        // The first non-empty sort argument wins, in the order size, name, time; with sortSize ""
        // and sortName "X" the result is <SORT ORDER="X">name</SORT>. If all three are empty the
        // placeholder becomes empty, and a null argument throws NullPointerException.
        if (!sortSize.equals("")) {
            sort = "<SORT ORDER=\"" + sortSize + "\">size</SORT>";
        } else if (!sortName.equals("")) {
            sort = "<SORT ORDER=\"" + sortName + "\">name</SORT>";
        } else if (!sortTime.equals("")) {
            sort = "<SORT ORDER=\"" + sortTime + "\">time</SORT>";
        }
        strPost = strPost.replace("#SORTTYPE#", sort);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostThumnail(String key) {
        String strPost = "<XML><THUMBNAIL SESSION =\"%s\" >"
                + "<KEY>%s</KEY></THUMBNAIL></XML>";
        strPost = String.format(strPost, session, key);
        Log.v(strPost);
        return strPost;
    }

    /**
     * delete file and move file into trash
     */
    public static String createPostDelete(Vector<String> listCheck,
                                          String deleteType) {
        // Each entry becomes its own KEY element in vector order; an empty vector yields a DEL
        // element with no keys.
        StringBuffer strKeys = new StringBuffer();
        for (int i = 0; i < listCheck.size(); i++) {
            strKeys.append("<KEY>" + (listCheck.get(i)) + "</KEY>");
        }

        String strPost = "<XML><DEL SESSION =\"%s\" PERMANENT=\"%s\">"
                + "%s</DEL></XML>";
        strPost = String.format(strPost, session, deleteType,
                strKeys.toString());
        Log.v(strPost);
        return strPost;
    }

    public static String createPostFavorite(Vector<String> listFavorite,
                                            String favoriteMode) {
        // Builds one KEY element per entry, the same layout as createPostDelete.
        StringBuffer strKeys = new StringBuffer();
        for (int i = 0; i < listFavorite.size(); i++) {
            strKeys.append("<KEY>" + (listFavorite.get(i)) + "</KEY>");
        }
        String strPost = "<XML><FAVORITE SESSION=\"%s\" MODE=\"%s\">%s</FAVORITE></XML>";
        strPost = String.format(strPost, session, favoriteMode,
                strKeys.toString());
        Log.v(strPost);
        return strPost;
    }

    public static String createPostNewFolder(String newFolderName,
                                             String parentKey) {
        String strPost = "<XML><PUT SESSION =\"%s\">"
                + "<DIR NAME=\"%s\"  PKEY=\"%s\"></DIR></PUT></XML>";
        // Only the folder name is escaped; the parent key goes into PKEY as given.
        strPost = String.format(strPost, session, escapeXml(newFolderName), parentKey);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostEmptyTrash() {
        String strPost = "<XML><EMPTYTRASH SESSION =\"%s\"></EMPTYTRASH></XML>";
        strPost = String.format(strPost, session);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostRecoverTrash(String dstKey, String srcKey) {
        String strPost = "<XML><RESTORE SESSION =\"%s\" PCNAME=\"%s\"><KEY DSTKEY=\"%s\">%s</KEY></RESTORE></XML>";
        // PCNAME is filled from Constant.DEVICE_PHONE_MODEL rather than from a parameter.
        strPost = String.format(strPost, session,
                Constant.DEVICE_PHONE_MODEL, dstKey, srcKey);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostRename(String newName, String key) {
        String strPost = "<XML><RENAME SESSION =\"%s\"><KEY NAME=\"%s\">%s</KEY></RENAME></XML>";
        strPost = String.format(strPost, session, escapeXml(newName), key);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostSearch(String keyWord, String folderKey,
                                          String type) {
        String strPost = "<XML><FIND SESSION=\"%s\" PKEY=\"%s\" KEYWORD=\"%s\" RANGE=\"%s\"></FIND></XML>";
        // The arguments go in template order, not parameter order: folderKey to PKEY, the escaped
        // keyword to KEYWORD, and type to RANGE.
        strPost = String.format(strPost, session, folderKey, escapeXml(keyWord), type);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostDownload(String key, int offset) {
        // Returns only a query string starting with "?" for the caller to append to a URL; session
        // and key are not URL-encoded, so they must already be URL-safe.
        String strPost = "?do=download&session=%s&key=%s&offset=%d";
        strPost = String.format(strPost, session, key, offset);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostFileInfo(String key, String language) {
        String strPost = "<XML><INFO SESSION=\"%s\" LANGUAGE =\"%s\"><KEY>%s</KEY></INFO></XML>";
        strPost = String.format(strPost, session, language, key);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostGetFileKey(String fileName, String fileSize,
                                              String parentKey) {
        String strPost = "<XML><PUT SESSION =\"%s\"><FILE NAME=\"%s\" SIZE=\"%s\" PKEY=\"%s\">%s</FILE></PUT></XML>";
        // The escaped file name is used twice, as the NAME attribute and as the element text.
        strPost = String.format(strPost, session, escapeXml(fileName), fileSize, parentKey,
                escapeXml(fileName));
        Log.v(strPost);
        return strPost;
    }

    public static String createPostUpload(String key, int offset) {
        String strPost = "?do=upload&session=%s&key=%s&offset=%d";
        strPost = String.format(strPost, session, key, offset);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostWriteMemo(String key, String value) {
        String strPost = "<XML><MEMOWRITE SESSION=\"%s\" KEY=\"%s\">%s</MEMOWRITE ></XML>";
        // The memo text is escaped because it becomes element content.
        strPost = String.format(strPost, session, key, escapeXml(value));
        Log.v(strPost);
        return strPost;
    }

    public static String createPostRemoveMemo(String key) {
        String strPost = "<XML><MEMODEL SESSION=\"%s\" KEY=\"%s\"></MEMODEL></XML>";
        strPost = String.format(strPost, session, key);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostListMemo(String key, int Id, int limit) {
        String strPost = "<XML><MEMO SESSION=\"%s\" KEY=\"%s\" ID=\"%d\" LIMIT=\"%d\"></MEMO></XML>";
        strPost = String.format(strPost, session, key, Id, limit);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostListHistoryFile(String key, int Id,
                                                   int limit, String language) {
        String strPost = "<XML><LOG SESSION=\"%s\" KEY=\"%s\" TYPE=\"\" LANGUAGE=\"%s\" ID=\"%d\" LIMIT=\"%d\"></LOG></XML>";
        strPost = String.format(strPost, session, key, language, Id, limit);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostListAllHistoryFile(String type, int Id,
                                                      int limit, String language) {
        // postListAllHistory formats this same template in the same argument order, so both
        // produce identical strings.
        String strPost = "<XML><LOG SESSION=\"%s\" TYPE=\"%s\" LANGUAGE=\"%s\" ID=\"%d\" KEYWORD=\"\" LIMIT=\"%d\"></LOG></XML>";
        strPost = String.format(strPost, session, type, language, Id, limit);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostListAllHistoryForWidget(String language) {
        String strPost = "<XML><LOGRECENT SESSION=\"%s\" LANGUAGE=\"%s\"/></XML>";
        strPost = String.format(strPost, session, language);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostCopyFile(Vector<String> keys, String dstKey) {
        StringBuffer src = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            // Every source key gets its own KEY element with the same DEST, and FORCE is always
            // the literal 2.
            String item = String
                    .format("<KEY DEST=\"%s\" SRC=\"%s\" FORCE=\"2\"></KEY>",
                            dstKey, keys.get(i));
            src.append(item);
        }
        String strPost = "<XML><COPY SESSION =\"%s\">%s</COPY></XML>";
        strPost = String.format(strPost, session, src.toString());
        Log.v(strPost);
        return strPost;
    }

    public static String createPostMoveFile(Vector<String> keys, String dstKey) {
        StringBuffer src = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            // Same per-key layout as createPostCopyFile, wrapped in MOVE instead of COPY.
            String item = String
                    .format("<KEY DEST=\"%s\" SRC=\"%s\" FORCE=\"2\"></KEY>",
                            dstKey, keys.get(i));
            src.append(item);
        }
        String strPost = "<XML><MOVE SESSION =\"%s\">%s</MOVE></XML>";
        strPost = String.format(strPost, session, src.toString());
        Log.v(strPost);
        return strPost;
    }

    public static String createPostCameraUpload(String deviceName,
                                                String name, String size, String md5) {
        // KIND is fixed to SYNC, and the md5 value is placed unescaped inside literal double
        // quotes in the element text.
        String strPost = "<XML><PUT SESSION =\"%s\" PCNAME=\"%s\" ><FILE NAME=\"%s\" SIZE=\"%s\" KIND=\"SYNC\">\"%s\"</FILE></PUT></XML>";
        strPost = String.format(strPost, session, escapeXml(deviceName), escapeXml(name), size, md5);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostShareFolderContact(String folderKey) {
        String strPost = "<XML><SHAREGET SESSION =\"%s\" FOLDER=\"%s\" ></SHAREGET></XML>";
        strPost = String.format(strPost, session, folderKey);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostToGetContact(String id) {
        // TYPE is a fixed literal; only the session and id vary.
        String strPost = "<XML><ORG SESSION =\"%s\" TYPE =\"ALL|GROUP|USER\" ID =\"%s\"></ORG></XML>";
        strPost = String.format(strPost, session, id);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostToSubmitPermission(
            ArrayList<BaseContact> list, String permision, String folderKey,
            ArrayList<BaseContact> oldlist) {
        // Contacts in list all get the permision argument and are written first. Entries that are
        // neither User nor Group are skipped, and a null list throws while a null oldlist is
        // allowed.
        StringBuilder builder = new StringBuilder();
        for (BaseContact baseContact : list) {
            if (baseContact instanceof User) {
                User item = (User) baseContact;
                builder.append(String.format(
                        "<USER ID =\"%s\" NAME =\"%s\" PRIV  =\"%s\"></USER>",
                        item.id, escapeXml(item.name), permision));
            } else if (baseContact instanceof Group) {
                Group item = (Group) baseContact;
                builder.append(String
                        .format("<GROUP ID =\"%s\" NAME =\"%s\" SUB =\"%s\" PRIV  =\"%s\"></GROUP>",
                                item.id, escapeXml(item.name), item.sub, permision));
            }
        }
        // previous contacts keep their own permission
        if (oldlist != null) {
            for (BaseContact baseContact : oldlist) {
                if (baseContact instanceof User) {
                    User item = (User) baseContact;
                    // Old contacts are written after the new ones, each with its own mPriv as the
                    // PRIV value.
                    builder.append(String
                            .format("<USER ID =\"%s\" NAME =\"%s\" PRIV  =\"%s\"></USER>",
                                    item.id, escapeXml(item.name), item.mPriv));
                } else if (baseContact instanceof Group) {
                    Group item = (Group) baseContact;
                    builder.append(String
                            .format("<GROUP ID =\"%s\" NAME =\"%s\" SUB =\"%s\" PRIV  =\"%s\"></GROUP>",
                                    item.id, escapeXml(item.name), item.sub, item.mPriv));
                }
            }
        }
        String strPost = "<XML><SHARESET SESSION   =\"%s\" FOLDER =\"%s\">%s</SHARESET></XML>";
        strPost = String.format(strPost, session, folderKey, builder.toString());
        Log.v(strPost);
        return strPost;
    }

    public static String createPostGetEmailContacts() {
        String strPost = "<XML><RECENTMAIL SESSION=\"%s\"></RECENTMAIL></XML>";
        strPost = String.format(strPost, session);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostSendEmail(String title, String fileKey,
                                             String email, String downloadCount, String expireDate,
                                             String description) {
        String strPost = "<XML><MAIL SESSION=\"%s\" TITLE=\"%s\" FILEKEY=\"%s\" ADDRESS=\"%s\" COUNT=\"%s\" EXPIRE=\"%s\">\"%s\"</MAIL></XML>";
        // The title, address and description are escaped, and the description also sits inside
        // literal double quotes in the element text.
        strPost = String.format(strPost, session, escapeXml(title), fileKey, escapeXml(email),
                downloadCount, expireDate, escapeXml(description));
        Log.v(strPost);
        return strPost;
    }

    public static String postListAllHistory(String type, int id, int limit,
                                            String language) {
        String strPost = "<XML><LOG SESSION=\"%s\" TYPE=\"%s\" LANGUAGE=\"%s\" ID=\"%d\" KEYWORD=\"\" LIMIT=\"%d\"></LOG></XML>";
        strPost = String.format(strPost, session, type, language, id, limit);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostSetNofication(String key, int notiMode) {
        // create xml set notification
        String strPost = "<XML><SETNOTIFICATION SESSION=\"%s\" KEY=\"%s\">%s</SETNOTIFICATION ></XML>";
        // notiMode goes through %s, so an int 1 is written as the text 1.
        strPost = String.format(strPost, session, key, notiMode);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostLoadNofication(String strStartTime,
                                                  String strEndTime, String language, int offset, int limit) {
        String strPost = "<XML><LOG SESSION=\"%s\" STARTTIME=\"%s\" ENDTIME=\"%s\" OFFSET=\"%s\" LIMIT=\"%s\" REVTYPE=\"DATE\" LANGUAGE=\"%s\" COUNT=\"N\" TYPE=\"\" KEYWORD=\"\" NOTI=\"Y\"></LOG></XML>";
        // The int offset and limit are written by %s as decimal text; language fills the LANGUAGE
        // attribute, which sits after LIMIT in the template.
        strPost = String.format(strPost, session, strStartTime, strEndTime,
                offset, limit, language);
        Log.v(strPost);
        return strPost;
    }

    public static String createPostSendFileAttachment(
            ArrayList<String> mArrMailKey) {
        StringBuilder filekey = new StringBuilder();
        for (String key : mArrMailKey) {
            // Each key becomes a FILE element followed by a newline, and MODE is always ATTACH;
            // the StringBuilder is formatted through its toString.
            filekey.append(String.format(
                    "<FILE KEY=\"%s\"></FILE>", key
            ));
            filekey.append("\n");
        }

        String strPost = "<XML><LINK SESSION=\"%s\" MODE=\"%s\">%s</LINK ></XML>";
        strPost = String.format(strPost, session, "ATTACH", filekey);
        Log.v(strPost);
        return strPost;
    }


    /**
     * Replaces the five XML special characters with entities and keeps every other character; for
     * example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null input returns null, which
     * String.format then prints as "null".
     */
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Uses form encoding in UTF-8, so a b&c becomes a+b%26c. On UnsupportedEncodingException the
     * stack trace is printed and an empty string is returned.
     */
    public static String urlEncodeString(String in) {

        String encodedURL = "";
        try {
            encodedURL = URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
        return encodedURL;

    }

    public static String createPostUserPush(String userId, String passwd,
                                            String device, String token, String deviceId, String model,
                                            String type) {
        // Produces a path and query to append to getURLPush; every value is URL-encoded first, so
        // an & or = inside a password cannot split the parameters.
        String strPost = "/eapproval/?mod=push_reg&userId=%s&passwd=%s&device=%s&token=%s&deviceid=%s&model=%s&type=%s";
        strPost = String.format(strPost,
                urlEncodeString(userId),
                urlEncodeString(passwd),
                urlEncodeString(device),
                urlEncodeString(token),
                urlEncodeString(deviceId),
                urlEncodeString(model),
                urlEncodeString(type));
        return strPost;

    }
}
