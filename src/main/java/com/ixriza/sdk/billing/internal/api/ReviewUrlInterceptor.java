/*
 * Redirects billing requests to the review host while billing or the game is in review, and logs
 * each request URL.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class ReviewUrlInterceptor implements Interceptor {


  /**
   * Parsed once per interceptor; only its scheme and host are used.
   */
  private HttpUrl reviewUrl = HttpUrl.get(BillingApi.BETA_HOST);

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    LogUtil.d("BillingUrlInterceptor:" + request.url().toString());
    if (BillingManager.getInstance().isReview() || IxriZaCore.isGameReviewing()) {
      // Path and query are kept and only scheme and host are swapped, so the same endpoint is
      // called on the review server.
      HttpUrl newUrl = request.url().newBuilder()
          .scheme(reviewUrl.scheme()).host(reviewUrl.host()).build();
      LogUtil.d("BillingUrlInterceptor: set review url:" + newUrl.toString());
      request = request.newBuilder().url(newUrl).build();
    }
    return chain.proceed(request);
  }


}
