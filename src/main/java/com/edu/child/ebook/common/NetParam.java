/*
 * Holds the network constants: endpoint URLs, the JSON and Bundle key names exchanged with the
 * server, and the user-center login endpoints. Most URLs are built by concatenation while the
 * class initialises, so reassigning a base field later does not reach values already derived from
 * it. The two static blocks fill two parallel lists in textual order, pairing each Key.USER_* name
 * with the UcParams suffix at the same index. updateHuanUCURL walks these lists together to
 * rebuild the HuanEduUC.UcUrl fields under a new base address.
 */
package com.edu.child.ebook.common;

import com.edu.child.login.HuanEduUC;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public final class NetParam {
    /**
     * URL
     */
    public static final class URL {

        /**
         * SERVER_URL is not final, but PAY_NOTICE_URL, PRE_URL_FOR_PAY and UcUrl.HOST copy its
         * value once, when their class is loaded. Reassigning it later does not change them. The
         * system property "story.server", when set, replaces the default address.
         */
        public static String SERVER_URL = System.getProperty("story.server", "http://api.service-a.example/interface2");
        /**
         * Paths with a leading "/" are appended to SERVER_URL, and those ending in "?" expect the
         * query string to follow directly.
         */
        public static String USER_LOGINBYMAC = "/user_logInByMac.ws?";

        public static String DOWNLOAD_APK_URL_CHECK_UPDATE = "/apkInfo_listInfo.ws";

        public static String PRE_URL_FOR_VIDEO = "http://203.0.113.10:9906/";
        public static String PRE_URL_FOR_VIDEO_CDN = "http://media.service-a.example/ts/";

        public static String DOMY_ROOT = "http://api.service-b.example/eduInterface";
        /**
         * DOMY_HOST is fixed when URL initialises; assigning DOMY_ROOT later leaves DOMY_HOST
         * holding the old root plus "/".
         */
        public static String DOMY_HOST = DOMY_ROOT + "/";

        //公网
        public static String domy_cdn_url = "http://cdn.service-c.example/";

        /**
         * Bare names such as DETAIL_URL carry no slash of their own, so any base they are joined
         * to must already end with one.
         */
        public final static String
                SIGN_URL = "/story_queryClassInfoByParentId.ws",
                TYPE_TALKINGBOOK = "talkingbook",
                PACKAGE_LIST_URL = "/story_queryPackageInfoByClassId.ws?",
                DETAIL_URL = "getPackageById",
                DETAIL_RELEVANCEVIEW_URL = "queryRelevanceProductPackageViewByPackageId",
                DETAIL_VIDEO_URL = "getMusicVideoByPackageId",
                PLAYER = "/story_queryPackageDetailsByPid.ws?";
        public final static String
                SAVE_ORDER_URL = "saveOrders",
                CHECK_PRODUCT_STATUS = "checkProductStatus";

        public final static String
                SAVE_PLAYER = "/story_savePlayHistory.ws?",
                HISTORY_PLAYER = "/story_queryPlayHistory.ws?";

        public final static String PAY_NOTICE_URL = SERVER_URL
                + "/PayAction.do";
        public final static String PRE_URL_FOR_PAY = SERVER_URL
                + "/ws/ForAndroidAudioStory/";    //后台接口
        //User账户登录地址
        public final static String PRE_URL_FOR_USER = "http://user.service-a.example/uc/json";

    }

    /**
     * KEY
     */
    public static final class Key {

        /**
         * Each value is spelled like its field name and serves only as a tag: the static block
         * below copies these values into huanUserList, and updateHuanUCURL compares the list
         * entries with the current field values. They are not final, so if one is reassigned after
         * NetParam initialises, the list keeps the old text, that entry matches no branch, and its
         * URL is not rebuilt.
         */
        public static String
                USER_SAVE_NOTES = "USER_SAVE_NOTES",
                USER_REGISTER_EDUID = "USER_REGISTER_EDUID",
                USER_LOGIN = "USER_LOGIN",
                USER_2QR_LOGIN = "USER_2QR_LOGIN",
                USER_2QR_REGISTER = "USER_2QR_REGISTER",
                USER_2QR_GET_RESULT = "USER_2QR_GET_RESULT",
                USER_GET_EDUID_BY_MAC = "USER_GET_EDUID_BY_MAC";


        /**
         * Some names share a value: PID and P_ID are both "pid", PNAME and P_NAME are both
         * "pname", and VERSIONS and CLIENT_CODE_AUDIOSTORY are both "audioStory". Pairs such as
         * HUAN_ID/HUAN_id and APP_SERIAL_NO/APP_SERIAL_no differ only in case and are separate
         * JSON keys; Pay sends the lower-case forms.
         */
        public static final String
                CLIENT_CODE = "clientCode", CDNADDRESS = "cdnAddress", AGE_RANGE = "ageRange", HUAN_ID = "huanId",
                SUMMARY = "summary", PNAME = "pname", HUAN_id = "huanid", CLASSKEYID = "classkeyid", ISFREE = "isFree",
                PID = "pid", ID = "id", KEYID = "keyid", NAME = "name", TAG = "tag", INTRODUCTION = "introduction",
                LEVEL = "level", TYPE = "type", PARENT = "parent", PARENT_ID = "parentId", ICON = "icon", IMAGE = "image", CLASSIFICATION = "classification",
                TOKEN = "token", CLASSIFICATIONNAME = "classificationname", CLASSIFICATION_NAME = "classificationName",
                STATUS = "status", MUSIC_VIDEOS = "musicVideos", PLAYS_URL = "playURL", MEDIA_ID = "mid", CONTENT_CLASSIFICATION = "contentClassification",


        MESSAGE = "message", URL = "URL", PARAMS = "params", IMG_FILE = "imgfile", BUNDLE = "BUNDLE", CLASSFICATION_NAME = "classificationName",
                MUSIC_VIDEO_NAME = "musicvideoname", MUSIC_VIDEO_iD = "musicvideoid", ROOT_CLASS = "rootclass",

        PAGE_SIZE = "pageSize", PAGE_NO = "pageNo", POSTER = "poster",
                CLIENT_IP = "clientIp", KEY_WORD = "keyword", CLASS_ID = "classId", CLASS_NAME = "classname", CLASS_iD = "classid",
                P_ID = "pid", P_NAME = "pname", FORMAT = "format", R_ID = "rid", TPS_ID = "tpsid",
                CLASSIFICATIONS = "classifications", COUNT = "pcount",
        APP_SERIAL_NO = "appSerialNo", APP_SERIAL_no = "appserialno", ORDER_NUM = "ordernum", ORDER_MODE = "orderMode",
                ORDER_MODEL = "orderModel",
                TERMINAL_IDENTIFICATION = "terminalIdentification",
                LIST = "list", VERSIONS = "audioStory",
                PRODUCT_ID = "productId", PRODUCT_NAME = "productName", PRODUCT_PRICE = "productPrice", PRICE = "price",
                PRODUCT_TYPE = "productType", ORDERS = "orders", ORDER_DETAILSES = "ordersDetailses",
                PRODUCT_IMAGE_URL = "productImageUrl",
                CLIENT_CODE_AUDIOSTORY = "audioStory", RESP_CODE = "respCode",
                PACKAGE_NAME="packageName",PACKAGE_ICON="packageIcon",PACKAGE_WATCH_TIME="packageWatchTime",
                CRECREATIONTIME = "creationtime",
//播放历史记录
                PACKAGES="packages",PLAYS="plays";

        /**
         * 推荐
         */
        public final static String RELEVANCE_VIEW = "relevanceView", RELEVANCE_PACKAGES = "relevancePackages",
                TOPS = "tops";

        // SQL demo
        public static final int DB_VERSION = 1;
        public static final String DB_NAME = "bookstore.db";
        public static final String TB_NAME = "bookstore";

        /**
         * product类型
         */
        public static final String
                PRODUCT_CLASS_ID = "productClassId",      //产品类型ID(包/视频/精选集)
                PACKAGE_ID = "packageId",               //产品ID(包的id)
                MUSIC_VIDEO_ID = "musicVideoId";        //视频ID
        public static final String
                CONTENT_PROVIDER = "contentproviderName";                  //内容来源


        public static final String ROOT_CLASS_KEY_ID = "rootClassKeyId";               //节目根分类ID
    }

    /**
     * These fields are final and stay bound to the SERVER_URL read at load time; updateHuanUCURL
     * rewrites HuanEduUC.UcUrl, not these.
     */
    public static class UcUrl {
        /**
         * This is computed once, when UcUrl is first loaded, from the value SERVER_URL has at that
         * moment. SERVER_URL already ends with the interface2 segment.
         */
        private static final String HOST = URL.SERVER_URL + "/";

        public static final String
                USER_SAVE_NOTES = HOST + "user_saveNotes.ws",
                USER_REGISTER_EDUID = HOST + "user_registerEduId.ws",
                USER_LOGIN = HOST + "user_logIn.ws",
                USER_2QR_LOGIN = HOST + "jsp/eduLogin.jsp",
                USER_2QR_REGISTER = HOST + "jsp/eduRegister.jsp",
                USER_2QR_GET_RESULT = HOST + "user_getPhoneLoginResult.ws",
                USER_GET_EDUID_BY_MAC = HOST + "user_logInByMac.ws";


    }


    public static class UcParams {
        public static final String
                USER_NAME = "userName",
                PASSWORD = "password",
                SIGN_ID = "signId",
                PHONE = "phone",
                CLIENT_IP = "clientIp",
                MAC = "mac",
                LOGIN_TYPE = "loginType",
                DEVICE_TYPE = "deviceType",
                VERSIONS = "versions";

        public static String USER_SAVE_NOTES = "user_saveNotes.ws",
                USER_REGISTER_EDUID = "user_registerEduId.ws",
                USER_LOGIN = "user_logIn.ws",
                USER_2QR_LOGIN = "jsp/eduLogin.jsp",
                USER_2QR_REGISTER = "jsp/eduRegister.jsp",
                USER_2QR_GET_RESULT = "user_getPhoneLoginResult.ws",
                USER_GET_EDUID_BY_MAC = "user_logInByMac.ws";
    }

    public static ArrayList<String> huanUserList;

    static {
        // Both lists must have the same length and order, because updateHuanUCURL reads
        // huanUCSuiffx_list.get(i) for the i of each huanUserList entry.
        huanUserList = new ArrayList<String>();
        huanUserList.add(NetParam.Key.USER_SAVE_NOTES);
        huanUserList.add(NetParam.Key.USER_REGISTER_EDUID);
        huanUserList.add(NetParam.Key.USER_LOGIN);
        huanUserList.add(NetParam.Key.USER_2QR_LOGIN);
        huanUserList.add(NetParam.Key.USER_2QR_REGISTER);
        huanUserList.add(NetParam.Key.USER_2QR_GET_RESULT);
        huanUserList.add(NetParam.Key.USER_GET_EDUID_BY_MAC);
    }

    public static ArrayList<String> huanUCSuiffx_list;

    static {
        // The position of each entry must match the list above; for example, index 2 pairs
        // USER_LOGIN with "user_logIn.ws".
        huanUCSuiffx_list = new ArrayList<String>();
        huanUCSuiffx_list.add(NetParam.UcParams.USER_SAVE_NOTES);
        huanUCSuiffx_list.add(NetParam.UcParams.USER_REGISTER_EDUID);
        huanUCSuiffx_list.add(NetParam.UcParams.USER_LOGIN);
        huanUCSuiffx_list.add(NetParam.UcParams.USER_2QR_LOGIN);
        huanUCSuiffx_list.add(NetParam.UcParams.USER_2QR_REGISTER);
        huanUCSuiffx_list.add(NetParam.UcParams.USER_2QR_GET_RESULT);
        huanUCSuiffx_list.add(NetParam.UcParams.USER_GET_EDUID_BY_MAC);
    }

    public static void updateHuanUCURL(String huan_uc_url) {
        String huanUCUrl = huan_uc_url;
        // The branch is chosen by the list entry rather than by i, so each key finds its suffix
        // wherever it sits, as long as both lists share order.
        for (int i = 0; i < huanUserList.size(); i++) {
            String urlname = huanUserList.get(i);
            if (NetParam.Key.USER_SAVE_NOTES.equals(urlname)) {
                HuanEduUC.UcUrl.USER_SAVE_NOTES = huanUCUrl + huanUCSuiffx_list.get(i);
                LogUtils.i(HuanEduUC.UcUrl.USER_SAVE_NOTES);
            } else if (NetParam.Key.USER_REGISTER_EDUID.equals(urlname)) {
                HuanEduUC.UcUrl.USER_REGISTER_EDUID = huanUCUrl + huanUCSuiffx_list.get(i);
            } else if (NetParam.Key.USER_LOGIN.equals(urlname)) {
                HuanEduUC.UcUrl.USER_LOGIN = huanUCUrl + huanUCSuiffx_list.get(i);
            } else if (NetParam.Key.USER_2QR_LOGIN.equals(urlname)) {
                HuanEduUC.UcUrl.USER_2QR_LOGIN = huanUCUrl + huanUCSuiffx_list.get(i);
            } else if (NetParam.Key.USER_2QR_REGISTER.equals(urlname)) {
                HuanEduUC.UcUrl.USER_2QR_REGISTER = huanUCUrl + huanUCSuiffx_list.get(i);
            } else if (NetParam.Key.USER_2QR_GET_RESULT.equals(urlname)) {
                HuanEduUC.UcUrl.USER_2QR_GET_RESULT = huanUCUrl + huanUCSuiffx_list.get(i);
            } else if (NetParam.Key.USER_GET_EDUID_BY_MAC.equals(urlname)) {
                HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC = huanUCUrl + huanUCSuiffx_list.get(i);
                LogUtils.i(HuanEduUC.UcUrl.USER_GET_EDUID_BY_MAC);
            }
        }
    }

}
