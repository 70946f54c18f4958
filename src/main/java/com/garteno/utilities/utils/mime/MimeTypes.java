package com.garteno.utilities.utils.mime;

import android.webkit.MimeTypeMap;

import com.garteno.utilities.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 파일의 MIME type 을 얻음
 */
public class MimeTypes {

    /**
     * Extra extension-to-MIME pairs, consulted only when the platform MimeTypeMap has no answer.
     */
    private Map<String, String> mMimeTypes = new HashMap<>();

    /**
     * 파일의 MIME type 가져오기
     *
     * @param strPath 파일 전체 경로
     * @return MIME type
     */
    public String getMimeType(String strPath) {
        String extension = FileUtil.getExtensionOfFile(strPath);

        if (extension.length() > 0) {
            // substring(1) drops the first character, so the extension is expected to start with a
            // dot, e.g. ".pdf" gives "pdf".
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
            if (mimeType != null) {
                return mimeType;
            }
        }

        // The fallback map is searched with the lowercased extension, dot included.
        extension = extension.toLowerCase();

        String moreMime = mMimeTypes.get(extension);
        if (moreMime == null) {
            return "*/*";
        } else {
            return moreMime;
        }
    }

    /**
     * file type immediately MimeTypes.put
     * @param extension 확장자 아이디
     * @param mimeType MIME type
     */
    public void put(String extension, String mimeType) {
        String appMemeType;
        appMemeType = mimeType;
        // Both the MIME type and the extension key are lowercased.
        appMemeType = appMemeType.toLowerCase();
        mMimeTypes.put(extension.toLowerCase(),appMemeType);
    }
}
