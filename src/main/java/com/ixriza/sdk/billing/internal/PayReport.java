/*
 * String constants for billing analytics: the module and event names, parameter keys, result
 * statuses and failure reasons handed to the reporter. ConsumeRetryCallback, for instance, reports
 * under TRANSACTION_SN with CONSUME_FAIL and CONSUME_FAILED.
 */
package com.ixriza.sdk.billing.internal;

/**
 * Report constants for billing module
 */
public class PayReport {

    /**
     * ReportKafkaGenerator sends this module name with every event body it builds.
     */
    public static final String SDK_PAY_MODULE = "sdk_pay";

    public static class PayEvent {

        public static final String PAY = "pay";
    }

    /**
     * Keys for report parameter maps. Callers may mix them with their own literal keys, as
     * ConsumeRetryCallback does with retryCount and code next to TRANSACTION_SN.
     */
    public static class ParamKey {
        /**
         * 支付时机
         */
        public static final String CLICK_PAY = "clickpay";
        /**
         * 渠道支付结果
         */
        public static final String CHANNEL_PAY_RESULT = "channelpayresult";
        /**
         * 补单接口调用时机
         */
        public static final String REPLENISHMENT_PAY = "replenishmentpay";
        /**
         * 未完成订单时机
         */
        public static final String UNCONSUMED_ORDER = "unconsumedorder";
        /**
         * 支付渠道
         */
        public static final String PAY_CHANNEL = "paychannel";
        /**
         * 游戏订单号
         */
        public static final String GAME_ORDER_ID = "gameorderid";
        /**
         * 平台订单号
         */
        public static final String TRANSACTION_SN = "transactionsn";
        /**
         * 商品信息
         */
        public static final String GOOD_ID = "goodid";
        /**
         * 商品数量
         */
        public static final String GOOD_AMOUNT = "goodamount";
        /**
         * 支付商品id
         */
        public static final String PRODUCT_ID = "productid";
        /**
         * 支付金额
         */
        public static final String PAID_AMOUNT = "paidamount";
        /**
         * 未完成订单个数
         */
        public static final String UNCONSUMED_COUNT = "unconsumedcount";
        /**
         * 支付结果
         */
        public static final String RESULT = "result";
    }

    /**
     * Values for the RESULT key that describe how a payment ended.
     */
    public static class ResultStatus {
        /**
         * 支付成功
         */
        public static final String SUCCESS = "success";
        /**
         * 支付异常
         */
        public static final String ABNORMAL = "abnormal";
        /**
         * 支付超时
         */
        public static final String OVERTIME = "overtime";
        /**
         * 存在未完成订单
         */
        public static final String LAST_UNFINISHED = "lastunfinished";
        /**
         * 支付失败
         */
        public static final String FAIL = "fail";
    }

    /**
     * 支付失败原因
     */
    public static class FailReason {
        /**
         * Reason strings passed as the reason argument to BillingReporter calls.
         */
        public static final String GET_PRODUCTS_FAIL = "getProductsFail";
        public static final String PURCHASE_FAIL = "purchaseFail";
        public static final String VERIFY_TIMEOUT = "verifyTimeout";
        public static final String CONNECT_FAIL = "connectFail";
        /**
         * Reported on each failed consume attempt, including the one that is then retried.
         */
        public static final String CONSUME_FAIL = "consumeFail";
        public static final String GPE_ERROR = "GPE";
        public static final String GET_PRODUCT_INFO_FAILED = "getProductInfoFailed";
        public static final String SERVER_API_ERROR = "serverApiError";
        public static final String PLATFORM_ERROR = "platformError";
        public static final String GOOGLE_CONNECT_FAILED = "googleConnectFailed";
        /**
         * Reported with reportFatal only after the consume retry has also failed, which sets it
         * apart from CONSUME_FAIL.
         */
        public static final String CONSUME_FAILED = "consumeFailed";
        public static final String ORDER_INFO_ERROR = "orderInfoError";
    }
}
