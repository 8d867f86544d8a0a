package com.ixriza.sdk.social.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.pictureselector.PicturePress;
import com.ixriza.sdk.component.pictureselector.PictureSelector;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.ChooseWrapper;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.social.web.model.UploadWrapper;
import com.ixriza.sdk.social.web.upload.WebUploadFileUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUploadHandler extends BaseHandler {

    public ImageUploadHandler(JsResponseHandler responseHandler) {
        super(responseHandler);
    }

    @Override
    public boolean doRequest(String requestType, final JsRequestDataWrapper wrapper) {
        switch (requestType) {
            case "chooseMultiImages":
                chooseImages(wrapper);
                // Both image requests return false even though they are handled here; their
                // replies come later, from callbacks.
                return false;
            case "uploadMultiImages":
                uploadImages(wrapper);
                return false;
            default:
                return false;
        }
    }

    private void chooseImages(final JsRequestDataWrapper wrapper) {
        ChooseWrapper chooseWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), ChooseWrapper.class);
        // Unreadable params, a count of zero or less, or no activity end the request silently with
        // no reply.
        if (chooseWrapper == null) {
            return;
        }
        int count = chooseWrapper.getCount();
        if (count <= 0) {
            return;
        }

        Activity activity = (responseHandler.getJsInterface() == null) ? null : responseHandler.getJsInterface().getActivity();
        if (activity == null) {
            return;
        }

        // The arguments pass count as the maximum number of images the user can pick.
        PictureSelector.openPictureSelector(activity, 1, count, false, new PictureSelector.GetPathsCallback() {
            @Override
            public void getPaths(List<String> list) {
                if (list != null && list.size() > 0) {
                    wrapper.setRspData(buildImageResult(list));
                    responseHandler.response(wrapper);
                } else {
                    // An empty or null selection is answered with result false and "get image path
                    // failed".
                    responseHandler.responseBooleanResult(wrapper, false, "get image path failed");
                }
            }

            @Override
            public void hasPermission(boolean result) {
                // Only a denial is answered here; a granted permission waits for getPaths to
                // reply.
                if (!result) {
                    responseHandler.responseBooleanResult(wrapper, false, "permission denied");
                }
            }
        });
    }

    private void uploadImages(final JsRequestDataWrapper wrapper) {
        UploadWrapper uploadWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), UploadWrapper.class);
        // The request must carry an upload URL and at least one path; otherwise it is answered
        // with "upload image params error".
        if (uploadWrapper == null || TextUtils.isEmpty(uploadWrapper.getUrl()) || uploadWrapper.getPaths() == null || uploadWrapper.getPaths().size() <= 0) {
            responseHandler.responseBooleanResult(wrapper, false, "upload image params error");
            return;
        }

        ThreadPool.ioScheduler().execute(new UploadTask(uploadWrapper, wrapper));
    }


    /**
     * One task per upload request. results and pendingCount are shared between the loop thread and
     * the HTTP callbacks, and storeResult guards them.
     */
    private class UploadTask implements Runnable {
        private UploadWrapper uploadWrapper;
        private JsRequestDataWrapper requestWrapper;

        private Map<String, Object>[] results;
        // Number of images whose result is still missing; the response is sent when it reaches zero.
        private int pendingCount;

        private UploadTask(UploadWrapper uploadWrapper, JsRequestDataWrapper requestWrapper) {
            this.uploadWrapper = uploadWrapper;
            this.requestWrapper = requestWrapper;
        }

        @Override
        public void run() {
            try {
                int width = uploadWrapper.getWidth();
                int height = uploadWrapper.getHeight();
                // A zero in either dimension replaces both with 1280: width 800 and height 0
                // compress to 1280x1280.
                if (width == 0 || height == 0) {
                    width = 1280;
                    height = 1280;
                }
                int limitSize = uploadWrapper.getLimitSize();
                List<String> paths = uploadWrapper.getPaths();
                // The slots and the pending count are set before any upload starts, so a callback
                // that arrives early cannot drop the count to zero too soon.
                results = new Map[paths.size()];
                pendingCount = results.length;
                for (int i = 0; i < paths.size(); i++) {
                    // Compression runs synchronously on this pool thread, one image at a time,
                    // while the uploads run concurrently.
                    byte[] data = PicturePress.synchPressImage(responseHandler.getJsInterface().getActivity(), paths.get(i), width, height, limitSize);
                    if (data == null) {
                        // A failed compression fills its slot at once, with the same shape as a
                        // failed upload.
                        storeResult(i, null, "compress image failed");
                    } else {
                        uploadImage(i, data, paths.get(i));
                    }
                }
            } catch (Throwable throwable) {
                // A throw here is only logged; images after it get no slot.
                IxriZaLogger.logError(throwable);
            }

        }

        /**
         * Synchronized because the loop thread and the HTTP callbacks may call it at the same
         * time. Each call fills one index and lowers the count. The combined reply goes out when
         * the count reaches zero: with 3 images and image 1 failing compression, the count goes 3
         * to 2, and the reply is sent after the two uploads report.
         */
        private synchronized void storeResult(int index, String response, String errorMsg) {
            Map<String, Object> result = new HashMap<>(2);
            // A slot is successful only when the server response is non-empty. In that case it
            // carries the response parsed into a map under "data"; otherwise it carries an "error"
            // string.
            result.put("result", !TextUtils.isEmpty(response));
            if (TextUtils.isEmpty(response)) {
                result.put("error", (errorMsg == null) ? "" : errorMsg);
            } else {
                result.put("data", (TextUtils.isEmpty(response)) ? "" : GsonUtil.parseToMap(response));
            }
            results[index] = result;
            pendingCount--;
            if (pendingCount <= 0) {
                Map<String, Object> rspData = new HashMap<>(2);
                rspData.put("result", results);
                // The page gets {result: [one map per image, in path order]}, whatever order the
                // uploads finished in.
                requestWrapper.setRspData(rspData);
                responseHandler.response(requestWrapper);
            }
        }

        private void uploadImage(final int index, final byte[] data, String filePath) {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {

                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    // Each image is posted on its own to the same URL with the same extra params.
                    return WebUploadFileUtil.uploadMultiFile(uploadWrapper.getUrl(), uploadWrapper.getParams(), data);
                }
            }, new SdkHttpResultObserver() {
                @Override
                protected void onSuccess(String data) throws Exception {
                    // An empty success body is stored as a failure, because storeResult decides
                    // success by whether the response is empty.
                    storeResult(index, data, "");
                }

                @Override
                protected void onFailed(Throwable e) {
                    super.onFailed(e);
                    storeResult(index, null, "upload image failed");
                }
            });
        }
    }

    private Map<String, Object> buildImageResult(List<String> paths) {
        Map<String, Object> retData = new HashMap<>(1);
        List<Map<String, String>> array = new ArrayList<>(paths.size());
        for (String path : paths) {
            Map<String, String> data = new HashMap<>();
            data.put("path", path);
            data.put("contentPath", "social-web-image://" + path);
            array.add(data);
        }
        retData.put("result", true);
        retData.put("imageArray", array);
        return retData;
    }


}
