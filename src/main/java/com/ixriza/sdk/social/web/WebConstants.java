/*
 * Shared string and number constants for the social web pages: JSON keys used in responses, image
 * upload limits, file chooser settings, the custom image URL scheme served by
 * SocialWebViewActivity, the image save directory and page URL query keys.
 */
package com.ixriza.sdk.social.web;

import com.ixriza.sdk.core.IxriZaCore;

public interface WebConstants {

    String ENCODING_UTF_8 = "UTF-8";

    // request -start
    String DEFAULT_HTTP_REQUEST_URL = "http://www.google.com/"; // 默认url.
    // request -end

    // response - start
    String RESPONSE_DATA_KEY = "data";
    String RESPONSE_UPLOAD_SUCCESS_KEY = "success_list";
    String RESPONSE_UPLOAD_FAILED_KEY = "fail_list";
    String RESPONSE_PATH_KEY = "path";
    String RESPONSE_RESULT_KEY = "result";
    String RESPONSE_ERROR_KEY = "error";
    String RESPONSE_CONTENT_PATH_KEY = "contentPath";
    String RESPONSE_MULTI_IMAGE_KEY = "imageArray";
    // response - end

    // image upload - start
    int MAX_EXECUTE_THREAD_COUNT = 5;
    /**
     * Used by SocialWebViewActivity as both size bounds when serving images for the custom image
     * scheme.
     */
    int DEFAULT_UPLOAD_RESOLUTION = 1280;
    int DEFAULT_UPLOAD_SIZE_LIMIT = 300 * 1024;
    // image upload - end

    // image
    String IMAGE_MIME_TYPE = "image/jpg";

    // file upload - start
    int CHOOSE_FILE_REQUEST_CODE = 8888;
    String DEFAULT_CHOOSE_FILE_TYPE = "*/*";
    String CHOOSE_IMAGE_TYPE = "image/*";
    // file upload - end

    // url protocol
    String WEB_IMAGE_PROTOCOL = "social-web-image://";

    // file save path
    String DEFAULT_SAVE_IMAGE_DIR = IxriZaCore.BASE_DIR + "image";

    String PAGE_URL_KEY_GAME_ID = "gameid";
    String PAGE_URL_KEY_ACTION = "action";
    String PAGE_URL_KEY_VERSION = "version";
    /**
     * Prefix for page URL query keys that carry extra parameters.
     */
    String PAGE_URL_KEY_PARAM_FREFIX = "param_";
}
