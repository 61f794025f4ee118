/*
 * Groups the app's shared constants into static holders: supported video extensions, text sizes,
 * storage paths, database and table names, server URLs, server reply codes, integer message codes
 * and update settings. Member types of an interface are implicitly public and static, so every
 * holder is reachable as IDatas.X without an instance, even FileMsg, ServerMsg and NewVersions,
 * which omit the static keyword. FileMsg and WebService run code when first initialized: FileMsg
 * reads the storage state and WebService concatenates URLs. Their values are fixed at that first
 * touch.
 */
package com.galnetra.config;

import android.os.Environment;

import java.io.File;

public interface IDatas {
    // 支持的视频文件后缀
    public static class SupportFile
    {
        /**
         * Extensions are lower case and carry no leading dot. The array reference is final, but
         * any caller can still reassign its elements.
         */
        public static final String[] ENDS = new String[] { "3gp", "mp4", "avi",
                "mpeg", "mpg", "3dv", "rmvb", "rm", "wmv", "mkv", "ts", "mov", "flv" };
    }


    public static class Text {
        /**
         * Three sizes ordered MIN 28 < NORMAL 32 < MAX 36, each four apart, with NORMAL in the
         * middle.
         */
        public static final int MAX = 36;
        public static final int MIN = 28;
        public static final int NORMAL = 32;
    }



    /**
     * Declared without static but, as a member of an interface, it is still a static nested class.
     */
    public class FileMsg {

        /**
         * Evaluated once when FileMsg is first initialized. If external storage is mounted at that
         * moment, it holds the storage root's absolute path; otherwise it holds the empty string.
         * It is not refreshed if storage is mounted later.
         */
        public static final String SDCARD = Environment
                .getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : "";
        /**
         * Built from SDCARD during the same initialization. With root R it is R/3dvplayer/video;
         * with storage unmounted it becomes /3dvplayer/video, starting at the separator.
         */
        public static final String DIRECTORY_VIDEO = SDCARD + File.separator
                + "3dvplayer" + File.separator + "video";
        /**
         * Unlike DIRECTORY_VIDEO this is relative, 3dvplayer/srt, with no storage root prefixed.
         * It resolves against whatever base a caller joins it to.
         */
        public static final String DIRECTORY_SRT = "3dvplayer"
                + File.separator + "srt";
    }


    /**
     * Database file name and table names are kept as strings so every query shares one spelling.
     * The download table that FileDownload queries is named by a literal there, not here.
     */
    public static class Database {
        public static final String DB_NAME = "dvplayer";
        public static final String TABLE_UID_PWD = "t_uid_pwd";
        public static final String TABLE_IS_SAVEPWD = "t_is_savepwd";
        public static final String TABLE_IS_LOGINED = "t_is_logined";
        public static final String TABLE_IN_LOC_NET = "t_in_loc_net";

        public static final String TABLE_PLAY_HINT = "t_play_hint";
        public static final String TABLE_SCAN_SUB = "t_scan_sub";
        public static final String TABLE_DOWNLOAD_HINT = "t_download_hint";
        public static final String TABLE_HIS_HINT = "t_his_hint";
        public static final String TABLE_FLOW_HINT = "t_flow_hint";

        /**
         * The value reads t_movie_latest although the constant name says VIDEO.
         */
        public static final String TABLE_VIDEO_LATEST = "t_movie_latest";
        public static final String TABLE_LOAD_NETSRT = "t_load_netsrt";
        public static final String TABLE_LOAD_SRT = "t_load_srt";
        
        public static final String TABLE_VIDEOS = "t_video_msg";
        public static final String TABLE_LOAD_NETSRT_NETPLAY = "t_load_netsrt_netplay";

    }

    public static class Language {
        public static final String EN = "en";
        public static final String ZH = "zh";
    }

    /**
     * Names and values differ, and only the string value counts in a comparison, e.g. DY holds
     * vedio exactly as spelled.
     */
    public static class Kind {
        public static final String YS = "demo";
        public static final String DP = "short";
        public static final String PH = "trailers";
        public static final String DY = "vedio";
    }

    public static class NetOrLoc {
        public static final String NET = "net";
        public static final String LOC = "loc";
    }

    /**
     * Unlike the other holders these fields are mutable statics, so they can be reassigned at run
     * time.
     */
    public static class WebService {
        public static String MAINTAN_MESSAGE = "";
        public static String PIC_PATH = "http://www.media.example/uploadfile/";
        public static String THUMB_PATH = "http://www.media.example/uploadfile/";
        public static String SUBTITLE_PATH = "http://www.media.example/uploadfile/subtitle/";
        public static String DUMMY_VIDEO_PATH = "DUMMY_VIDEO_PATH";
        public static String VIDEO_PATH = "http://v.media.example/";
        public static String API_ROOT_ROOT_PATH = "http://api.vendor.example/p/ver=";
        /**
         * Concatenated once at class initialization: the root plus 33& gives a prefix ending in
         * ver=33&. Each mod parameter below is appended to this prefix.
         */
        public static String API_ROOT_PATH = API_ROOT_ROOT_PATH + "33&";
        /**
         * Login and register are complete URLs of their own and do not build on API_ROOT_PATH.
         */
        public static final String WEB_LOGIN = "http://www.media.example/api/member.php?mod=login";
        public static final String WEB_REGISTER = "http://www.media.example/api/member.php?mod=register";
        /**
         * These derived fields copy the prefix at initialization. Reassigning API_ROOT_PATH later
         * leaves WEB_BACK_MSG and its siblings on the old prefix.
         */
        public static String WEB_BACK_MSG = API_ROOT_PATH + "mod=feedback";
        public static String WEB_BACK_GRADE = API_ROOT_PATH + "mod=mark";
        public static String WEB_LITI_YINGPING = API_ROOT_PATH + "mod=comment";
        /**
         * Ends with an empty mid= parameter, so a caller appends the value after it.
         */
        public static String WEB_DETAILS = API_ROOT_PATH + "mod=movie&product=player&mid=";
        public static String WEB_SRT = API_ROOT_PATH + "mod=subtitle&json=1";
        /**
         * Final, but not a compile-time constant, because API_ROOT_PATH is not final. It is
         * therefore computed at initialization rather than inlined into callers.
         */
        public static final String WEB_PLAY_TIMES = (API_ROOT_PATH + "mod=click");
        /**
         * Mutable, defaulting to 300, so it can be changed at run time.
         */
        public static int SPEED_LIMIT = 300;

    }

    /**
     * Implicitly static as an interface member. Reply codes are strings, and login and register
     * both use -1 and -2 with different names, so a code only has meaning together with the
     * request that produced it. The null entries are the four-letter text, not a null reference.
     */
    public class ServerMsg {
        public static final String LOGIN_WRONG_NAME = "-1";
        public static final String LOGIN_WRONG_PWD = "-2";
        public static final String LOGIN_MORE_TIME = "-4";
        public static final String LOGIN_NULL = "null";

        public static final String REGISTER_WRONG_NAME = "-1";
        public static final String REGISTER_NO_PERMITED = "-2";
        public static final String REGISTER_EXIST_NAME = "-3";
        public static final String REGISTER_TEN_MIN = "-7";
        public static final String REGISTER_NULL = "null";
    }

    public static class Messages {
        /**
         * Integer codes that are neither consecutive nor grouped by feature. Several names mirror
         * the ServerMsg replies with their own int values, e.g. LOGIN_WRONG_NAME is -1 there and
         * 80 here.
         */
        public static final int UPDATE_LIST_FIRST = 0;
        public static final int UPDATE_LIST = 1;
        public static final int GET_JSON_SUCCESS_DP = 70;
        public static final int GET_JSON_FAILURE_DP = 2;
        public static final int DISMISS = 3;
        public static final int GET_JSON_FAILURE_YS = 6;
        public static final int GET_JSON_FAILURE_PH = 66;
        /**
         * PD_START and PD_DISMISS are adjacent values, set far above every other code in this
         * holder.
         */
        public static final int PD_START = 12289;
        public static final int PD_DISMISS = 12290;
        public static final int NONETWORKNET = 42;
        public static final int NOUPGRADE = 43;
        public static final int UPGRADE = 41;
        public static final int START_SERVICE = 25;

        public static final int GET_JSON_SUCCESS_YS = 5;
        public static final int GET_JSON_SUCCESS_PH = 65;
        public static final int SET_SYS_TIME = 12;
        public static final int SET_VIDEO_TIME = 13;
        public static final int GET_JSON_SUCCESS = 15;
        public static final int GET_JSON_FAILURE = 16;
        public static final int NOSDCARD = 17;
        public static final int UPDATE_SEEKBAR = 7;
        public static final int GET_VERSION_FAILURE = 4;
        public static final int SHOWPD = 18;
        public static final int REFRESH_LOC = 19;
        public static final int CHANGE_VOICE_SEEKBAR = 20;
        public static final int PINGFENS = 26;
        public static final int PINGFENF = 27;
        public static final int DISMISS_HIS_GUIDE = 9;
        public static final int DISMISS_NETPLAY_PRO = 23;
        public static final int DISMISS_WEB_PRO = 21;
        public static final int NO_PLAYING = 8;
        public static final int CLEAR_FINISHED = 10;
        public static final int BACKSEND_OK = 35;
        public static final int HISTORY_OK = 34;
        public static final int STORE_OK = 33;
        public static final int LATEST_OK = 32;
        public static final int SEARCH_FAILURE = 31;
        public static final int SEARCH_SUCCESS = 30;
        public static final int NET_FAILURE = 29;
        public static final int SHOW_PD_NET_LOC = 28;
        public static final int SHOW_NET_DT = 58;
        public static final int SHOW_NET_DT_PH = 67;
        public static final int SHOW_NET_DT_DP = 68;
        public static final int SHOW_NET_DT_YS = 69;
        public static final int GET_JSON_FAILURE_YP = 36;
        public static final int PHBNEWPLAY_GET_DONE = 37;
        public static final int PHBSCORE_GET_DONE = 38;
        public static final int PHBNEWIN_GET_DONE = 39;
        public static final int UPDATE_PIC_NEWPLAY = 60;

        public static final int UPDATE_PIC_SCORE = 61;
        public static final int UPDATE_PIC_NEWIN = 62;
        public static final int UPDATE_PIC_CUBE = 63;

        public static final int PHBCUBEST_GET_DONE = 54;

        public static final int SETDOWNLOADSPEED = 53;
        public static final int PLAY_FAILURE = 55;
        public static final int SHOW_LOC_NET = 57;
        public static final int GETTINGNETDATA = 59;
        public static final int PREVIOUS = 46;

        public static final int UPMSGSENDED = 45;

        public static final int GET_JSON_SUCCESS_YP = 48;
        public static final int GET_JSON_SUCCESS_REC = 47;
        public static final int UPDATELIST = 49;
        public static final int UPDATESTORE = 50;
        public static final int UPDATELATEST = 51;
        public static final int GETNETVERSIONFAILURE = 44;
        public static final int AUTO_LOGIN = 94;

        public static final int TIMEOUT = 84;
        public static final int LOGIN_MORE_TIME = 82;
        public static final int LOGIN_NULL = 83;
        public static final int LOGIN_WRONG_NAME = 80;
        public static final int LOGIN_WRONG_PWD = 81;
        public static final int LOGIN_SUCCESS = 85;
        public static final int REGISTER_SUCCESS = 86;
        public static final int SHOW_PD = 87;

        public static final int REGISTER_WRONG_NAME = 75;
        public static final int REGISTER_NO_PERMITED = 76;
        public static final int REGISTER_NULL = 79;
        public static final int REGISTER_TEN_MIN = 78;

        public static final int REGISTER_EXIST_NAME = 77;
        public static final int LOADING_SRT_FAILED = 89;
        public static final int LOADING_SRT = 90;
        public static final int NOT_LOGIN = 91;
        public static final int NO_SDCARD = 92;
        public static final int PLAYER_LIST_DATA_OK = 93;
        public static final int PLAYER_LIST_DATA_LOADING = 102;
        public static final int DOWNLOAD_ERROR = 95;
        public static final int DOWNLOAD_UPDATE_PRO = 96;
        public static final int GET_SCORE_SHOWPD = 97;
        public static final int DISMISS_PD = 88;
        public static final int GET_SCORE_FINISH = 98;
        public static final int REGISTER_TOO_SHORT = 99;
        public static final int LOGIN_SHOW_PD = 100;
        public static final int LOGIN_DISMISS_PD = 101;
        public static final int DOWNLOAD_DELETE_OVER = 102;

        public static final int RETRY_TO_PLAY = 103;
        public static final int MEDIA_INFO_BUFFERING_START = 104;
        public static final int MEDIA_INFO_BUFFERING_END = 105;
        public static final int LOADING_SRT_OK = 104;
        public static final int GUEST_LOGIN_SUCCESS = 103;
        public static final int NO_SRT_FOUND = 71;
        public static final int SRT_FOUND = 72;
        public static final int FAILURE_AUTO_DOWNSRT = 73;
        public static final int SUCCESS_AUTO_DOWNSRT = 74;

    }

    public static class SysPlayPri {
        /**
         * FALSE is -1 rather than 0, so a value of 0 matches neither constant.
         */
        public static final int TRUE = 1;
        public static final int FALSE = -1;
    }



    /**
     * Implicitly static as an interface member. UPDATE_APKNAME and UPDATE_SAVENAME hold the same
     * string.
     */
    class NewVersions {
        public final static String UPDATE_SERVER = "http://www.vendor.example/attachment/";
        public final static String UPDATE_APKNAME = "3dvplayer.apk";
        public final static String UPDATE_VERJSON = "ver.js";
        public final static String UPDATE_SAVENAME = "3dvplayer.apk";
    }
}
