/*
 * Describes one purchase order: product and goods ids, quantities, amounts, currencies, order
 * number, user, role details and a reported flag. Role details can also arrive inside bizInfo, a
 * JSON object string that is URL-decoded and parsed lazily into a cached map; the getters for
 * level, vipLevel, pushId, goodsDetail, gameUid, serverId, zoneId and roleId prefer a key in that
 * map over their own field. Several getters parse stored strings and return a fixed default or the
 * current time when parsing fails. empty() hands out a shared sentinel that isEmpty detects by
 * identity.
 */
package com.ixriza.sdk.billing.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.core.util.GsonUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayInfo {
    /**
     * New orders start unreported; report() moves them to reported and nothing here moves them
     * back.
     */
    public static final int STATUS_UNREPORTED = 1;
    public static final int STATUS_REPORTED = 2;
    /**
     * Built when the class is first loaded, so it keeps the default pay channel of that moment.
     */
    private static final PayInfo EMPTY = new PayInfo(BillingManager.getDefaultPayChannel());
    private int payChannel;// 支付渠道
    private int productType;// 商品类型

    private String productId;// 商品ID
    private String productQuantity;// 购买数量

    private String goodsId;// 商品ID
    private String goodsQuantity = "1";// 购买数量
    private String goodsAmount;// 商品单价
    private String goodsDetail;// 商品明细
    private String goodsCurrency;// 商品计价货币
    private String paidAmount;// 实际支付金额
    private String paidCurrency;// 实际支付货币

    private String orderCreated;
    private String gameOrderSn;// 游戏订单号
    private String userId;// 平台用户ID
    private int status = STATUS_UNREPORTED;
    private String bizInfo;
    private String extensionInfo;
    /**
     * Cache of the parsed bizInfo; null means not yet parsed, and setBizInfo resets it.
     */
    private Map<String, String> bizInfoMap;
    private String gameUid;// 游戏UID
    private String serverId;// 服务器ID
    private String zoneId;// 游戏大区ID
    private String roleId;// 角色ID
    private int vipLevel;// VIP等级
    private int level;// 角色等级
    private int pushId;
    /**
     * Transient, so Java serialization and default Gson serialization skip it.
     */
    private transient String curUser;

    public PayInfo() {
    }

    public PayInfo(int payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Parses once and caches: the stored bizInfo is URL-decoded, escaped by GsonUtil and read as a
     * string map. Any failure, including a null bizInfo, is swallowed and an empty map is cached
     * instead, so parsing is not retried until setBizInfo. For example a stored
     * %7B%22level%22%3A%225%22%7D URL-decodes to {"level":"5"} before escaping.
     */
    public Map<String, String> getBizInfoMap() {
        if (bizInfoMap == null) {
            try {
                String json = URLDecoder.decode(bizInfo, "UTF-8");
                json = GsonUtil.escape(json);
                bizInfoMap = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        if (bizInfoMap == null) {
            bizInfoMap = new HashMap<>(1);
        }
        return bizInfoMap;
    }

    public String getCurUser() {
        return curUser;
    }

    public void setCurUser(String curUser) {
        this.curUser = curUser;
    }

    /**
     * Returns the stored string URL-encoded, whereas getBizInfoMap URL-decodes it; a null value
     * makes encode throw, giving an empty string.
     */
    public String getBizInfo() {
        try {
            return URLEncoder.encode(this.bizInfo, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Dropping the cache makes the next getBizInfoMap call parse the new string.
     */
    public void setBizInfo(String bizInfo) {
        this.bizInfo = bizInfo;
        this.bizInfoMap = null;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * A level key in bizInfo overrides the field; if that value is not an integer the result is 0,
     * not the field, e.g. "abc" gives 0 even when the field holds 10.
     */
    public int getLevel() {
        try {
            return !getBizInfoMap().containsKey("level") ? level : Integer.parseInt(getBizInfoMap().get("level"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Same rule as getLevel: the bizInfo vipLevel key wins and an unparsable value gives 0.
     */
    public int getVipLevel() {
        try {
            return !getBizInfoMap().containsKey("vipLevel") ? vipLevel : Integer.parseInt(getBizInfoMap().get("vipLevel"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Same override and zero fallback, applied to pushId.
     */
    public int getPushId() {
        try {
            return !getBizInfoMap().containsKey("pushId") ? pushId : Integer.parseInt(getBizInfoMap().get("pushId"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGoodsCurrency() {
        return goodsCurrency;
    }

    public void setGoodsCurrency(String goodsCurrency) {
        this.goodsCurrency = goodsCurrency;
    }

    public String getPaidCurrency() {
        return paidCurrency;
    }

    public void setPaidCurrency(String paidCurrency) {
        this.paidCurrency = paidCurrency;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


    public void report() {
        this.status = STATUS_REPORTED;
    }

    public boolean isReported() {
        return status == STATUS_REPORTED;
    }

    /**
     * A null or non-numeric goodsId gives 0.
     */
    public long getGoodsId() {
        try {
            return Long.parseLong(goodsId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * A null or non-numeric quantity counts as 1.
     */
    public int getProductQuantity() {
        try {
            return Integer.parseInt(productQuantity);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public int getGoodsQuantity() {
        try {
            return Integer.parseInt(this.goodsQuantity);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void setGoodsQuantity(String goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public String getGoodsDetail() {
        return !getBizInfoMap().containsKey("goodsDetail") ? goodsDetail : getBizInfoMap().get("goodsDetail");
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    /**
     * An unset or non-numeric timestamp falls back to the current time, so repeated calls return
     * different values.
     */
    public long getOrderCreated() {
        try {
            return Long.parseLong(this.orderCreated);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    public void setOrderCreated(String orderCreated) {
        this.orderCreated = orderCreated;
    }

    public String getGameOrderSn() {
        return gameOrderSn;
    }

    public void setGameOrderSn(String gameOrderSn) {
        this.gameOrderSn = gameOrderSn;
    }

    /**
     * The bizInfo gameUid wins over the field, with no parsing.
     */
    public String getGameUid() {
        return !getBizInfoMap().containsKey("gameUid") ? gameUid : getBizInfoMap().get("gameUid");
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    /**
     * The string comes from bizInfo when the key exists, else from the field, and is then parsed;
     * null or non-numeric gives 0.
     */
    public int getServerId() {
        try {
            return Integer.parseInt(!getBizInfoMap().containsKey("serverId") ? serverId : getBizInfoMap().get("serverId"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getZoneId() {
        try {
            return Integer.parseInt(!getBizInfoMap().containsKey("zoneId") ? zoneId : getBizInfoMap().get("zoneId"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Same lookup as getServerId but parsed as a long, so role ids beyond the int range still fit.
     */
    public long getRoleId() {
        try {
            return Long.parseLong(!getBizInfoMap().containsKey("roleId") ? roleId : getBizInfoMap().get("roleId"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * URL-encodes on the way out; a null value gives an empty string.
     */
    public String getExtensionInfo() {
        try {
            return URLEncoder.encode(this.extensionInfo, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public Map<String, Object> toMap() {
        return GsonUtil.parseToMap(this);
    }

    public static PayInfo empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /**
     * All four ids must be non-empty, then productQuantity, goodsQuantity and goodsAmount must
     * parse as numbers above zero (goodsAmount "0.99" passes, "0" fails). The channel must be
     * above 1, and bizInfo must carry non-empty serverId and gameUid; the fields of those names
     * are not consulted here.
     */
    public boolean isValid() {
        boolean isValid = !TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(goodsId)
                && !TextUtils.isEmpty(orderCreated)
                && !TextUtils.isEmpty(gameOrderSn);
        if (isValid) {
            try {
                double _productQuantity = Double.parseDouble(productQuantity);
                double _goodsQuantity = Double.parseDouble(goodsQuantity);
                double _goodsAmount = Double.parseDouble(goodsAmount);
                isValid = (_productQuantity > 0 && _goodsQuantity > 0 && _goodsAmount > 0);
            } catch (NumberFormatException e) {
                isValid = false;
            }
        }
        isValid &= payChannel > 1;
        Map<String, String> bizInfoMap = getBizInfoMap();
        isValid &= !TextUtils.isEmpty(bizInfoMap.get("serverId"))
                && !TextUtils.isEmpty(bizInfoMap.get("gameUid"));
        return isValid;
    }

}
