/*
 * Turns patch lifecycle outcomes into named events, each with a small attribute map, and passes
 * them to one pluggable Reporter. The outcomes covered are download, try-apply, load, apply, crash
 * cause and retry. A single static Reporter is shared by every instance and every static method.
 * It is installed through setReporter, and until then every report method returns at once without
 * building a map. Each method picks an event name and a numeric type or status, often by mapping a
 * caller's error code through a switch, adds the current PatchVersion version under
 * "patch_version", and calls report; some also add a cost or a message built from a throwable.
 */
package com.valsaro.android.hbpatch.app.reporter;

import com.valsaro.android.hbpatch.app.utils.PatchVersion;
import com.valsaro.android.hbpatch.app.utils.Utils;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields; an instance is needed only to call setReporter, while all reporting goes
 * through the static methods.
 */
public class TinkerServiceReporter {

    /**
     * Tag for the TinkerLog lines written on an invalid load cost, on dex or resource load
     * failures, after an apply cost report and on a package check failure.
     */
    private static final String LOG_TAG = "Tinker.TinkerServiceReporter";
    /**
     * Null until setReporter runs, and every report method checks it first, so events raised
     * earlier are dropped rather than queued. Being static, a later setReporter call on any
     * instance replaces the sink for all callers, and passing null turns reporting off again.
     */
    private static Reporter reporter;

    public interface Reporter {

        /**
         * Receives one of the event name constants below and a map built fresh for that call,
         * whose values are Integer, Long or String.
         */
        void report(String reportName, Map<String, Object> map);
    }

    /**
     * Writes the shared static field, so the new reporter applies to every static report method,
     * not just to this instance.
     */
    public void setReporter(Reporter reporter) {
        TinkerServiceReporter.reporter = reporter;
    }

    /**
     * PATCH_APPLIED_EVENT is used both by reportApplySuccess, which sends a "type", and by
     * reportApplyCost, which sends "status" and "cost" instead, so a receiver has to tell them
     * apart by their keys.
     */
    public final static String PATCH_DOWNLOAD_EVENT = "patch_download";
    public final static String PATCH_TRY_APPLY_EVENT = "patch_try_apply";
    public final static String PATCH_LOADED_EVENT = "patch_loaded";
    public final static String PATCH_LOADED_FAIL_EVENT = "patch_loaded_fail";
    public final static String PATCH_APPLIED_EVENT = "patch_applied";
    public final static String PATCH_CRASH_CAUSE_EVENT = "patch_crash_cause";
    public final static String PATCH_APPLIED_FAIL_EVENT = "patch_applied_fail";
    public final static String PATCH_APPLY_RETRY_EVENT = "patch_apply_retry";

    // download
    public final static int STATUS_FAILURE = 0;
    /**
     * Written under the "status" key by reportDownload and reportApplyCost, in place of a "type".
     */
    public final static int STATUS_SUCCESS = 1;

    // try apply
    public final static int TRY_APPLY_TYPE_10 = 10;
    public final static int TRY_APPLY_TYPE_11 = 11;
    public final static int TRY_APPLY_TYPE_12 = 12;
    public final static int TRY_APPLY_TYPE_20 = 20;
    public final static int TRY_APPLY_TYPE_21 = 21;
    public final static int TRY_APPLY_TYPE_22 = 22;
    public final static int TRY_APPLY_TYPE_23 = 23;
    public final static int TRY_APPLY_TYPE_24 = 24;
    public final static int TRY_APPLY_TYPE_25 = 25;
    public final static int TRY_APPLY_TYPE_26 = 26;
    public final static int TRY_APPLY_TYPE_27 = 27;
    public final static int TRY_APPLY_TYPE_28 = 28;
    public final static int TRY_APPLY_TYPE_29 = 29;
    public final static int TRY_APPLY_TYPE_30 = 30;
    public final static int TRY_APPLY_TYPE_31 = 31;

    // loaded
    public final static int LOAD_FAIL_TYPE_100 = 100;
    /**
     * Load failure types by source: 100 to 102 from reportLoadFailStatus, 103 to 108 from
     * reportLoadFailCode, 109 from reportLoadUnknownFailure, 110 to 112 from reportLoadException,
     * the 150 range from reportLoadedFailure and 160 to 165 from reportLoadError.
     */
    public final static int LOAD_FAIL_TYPE_101 = 101;
    public final static int LOAD_FAIL_TYPE_102 = 102;
    public final static int LOAD_FAIL_TYPE_103 = 103;
    public final static int LOAD_FAIL_TYPE_104 = 104;
    public final static int LOAD_FAIL_TYPE_105 = 105;
    public final static int LOAD_FAIL_TYPE_106 = 106;
    public final static int LOAD_FAIL_TYPE_107 = 107;
    public final static int LOAD_FAIL_TYPE_108 = 108;
    public final static int LOAD_FAIL_TYPE_109 = 109;
    public final static int LOAD_FAIL_TYPE_110 = 110;
    public final static int LOAD_FAIL_TYPE_111 = 111;
    public final static int LOAD_FAIL_TYPE_112 = 112;
    public final static int LOAD_FAIL_TYPE_150 = 150;
    public final static int LOAD_FAIL_TYPE_151 = 151;
    public final static int LOAD_FAIL_TYPE_152 = 152;
    public final static int LOAD_FAIL_TYPE_153 = 153;
    public final static int LOAD_FAIL_TYPE_154 = 154;
    public final static int LOAD_FAIL_TYPE_155 = 155;
    public final static int LOAD_FAIL_TYPE_156 = 156;
    public final static int LOAD_FAIL_TYPE_157 = 157;
    public final static int LOAD_FAIL_TYPE_158 = 158;
    public final static int LOAD_FAIL_TYPE_160 = 160;
    public final static int LOAD_FAIL_TYPE_161 = 161;
    public final static int LOAD_FAIL_TYPE_162 = 162;
    public final static int LOAD_FAIL_TYPE_163 = 163;
    public final static int LOAD_FAIL_TYPE_164 = 164;
    public final static int LOAD_FAIL_TYPE_165 = 165;

    // applied
    public final static int APPLY_SUCCESS_TYPE_2 = 2;

    // applied fail
    public final static int APPLY_FAIL_TYPE_0 = 0;
    public final static int APPLY_FAIL_TYPE_1 = 1;
    /**
     * Apply failure types by source: 200 to 208 from reportPackageCheckFailure, 210 from
     * reportApplyDisabled, 211 to 214 from reportApplyFailCode, 271 from reportApplyException and
     * 272 from reportApplyFailed. 270 is sent by reportCrashException under the crash cause event.
     */
    public final static int APPLY_FAIL_TYPE_200 = 200;
    public final static int APPLY_FAIL_TYPE_201 = 201;
    public final static int APPLY_FAIL_TYPE_202 = 202;
    public final static int APPLY_FAIL_TYPE_203 = 203;
    public final static int APPLY_FAIL_TYPE_204 = 204;
    public final static int APPLY_FAIL_TYPE_205 = 205;
    public final static int APPLY_FAIL_TYPE_206 = 206;
    public final static int APPLY_FAIL_TYPE_207 = 207;
    public final static int APPLY_FAIL_TYPE_208 = 208;
    public final static int APPLY_FAIL_TYPE_210 = 210;
    public final static int APPLY_FAIL_TYPE_211 = 211;
    public final static int APPLY_FAIL_TYPE_212 = 212;
    public final static int APPLY_FAIL_TYPE_213 = 213;
    public final static int APPLY_FAIL_TYPE_214 = 214;
    public final static int APPLY_FAIL_TYPE_270 = 270;
    public final static int APPLY_FAIL_TYPE_271 = 271;
    public final static int APPLY_FAIL_TYPE_272 = 272;

    // apply retry
    public final static int APPLY_RETRY_TYPE_300 = 300;

    public static void reportDownload(boolean status) {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();

        // A successful download becomes 1 and a failed one 0.
        map.put("status", status ? STATUS_SUCCESS : STATUS_FAILURE);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_DOWNLOAD_EVENT, map);
    }

    public static void reportTryApply(boolean status) {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // The boolean picks between two try-apply types, 20 for true and 21 for false.
        map.put("type", status ? TRY_APPLY_TYPE_20 : TRY_APPLY_TYPE_21);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_TRY_APPLY_EVENT, map);
    }

    /**
     * Maps a negative error code to a try-apply type. The order is not monotonic: -11 gives 28 and
     * -10 gives 31, while -8 gives 29. A code with no case, such as -5 or 0, keeps type -1 and is
     * still reported.
     */
    public static void reportTryApplyError(int error_code) {

        if (reporter == null) {
            return;
        }

        // -1 is the fallback written to the map whenever the switch below matches nothing; the
        // same pattern is used by every code-mapping method here.
        int type = -1;

        switch (error_code) {
            case -1:
                type = TRY_APPLY_TYPE_22;
                break;
            case -2:
                type = TRY_APPLY_TYPE_25;
                break;
            case -3:
                type = TRY_APPLY_TYPE_23;
                break;
            case -4:
                type = TRY_APPLY_TYPE_24;
                break;
            case -6:
                type = TRY_APPLY_TYPE_26;
                break;
            case -7:
                type = TRY_APPLY_TYPE_27;
                break;
            case -8:
                type = TRY_APPLY_TYPE_29;
                break;
            case -9:
                type = TRY_APPLY_TYPE_30;
                break;
            case -11:
                type = TRY_APPLY_TYPE_28;
                break;
            case -10:
                type = TRY_APPLY_TYPE_31;
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_TRY_APPLY_EVENT, map);
    }

    /**
     * Maps a negative load error code to the 150-range types. -2 is the odd one out and gives 156,
     * while -3 to -7 give 151 to 155 in order. Any other code is reported with type -1.
     */
    public static void reportLoadedFailure(int error_code) {

        if (reporter == null) {
            return;
        }

        int type = -1;

        switch (error_code) {
            case -1:
                type = LOAD_FAIL_TYPE_150;
                break;
            case -2:
                type = LOAD_FAIL_TYPE_156;
                break;
            case -3:
                type = LOAD_FAIL_TYPE_151;
                break;
            case -4:
                type = LOAD_FAIL_TYPE_152;
                break;
            case -5:
                type = LOAD_FAIL_TYPE_153;
                break;
            case -6:
                type = LOAD_FAIL_TYPE_154;
                break;
            case -7:
                type = LOAD_FAIL_TYPE_155;
                break;
            case -8:
                type = LOAD_FAIL_TYPE_157;
                break;
            case -9:
                type = LOAD_FAIL_TYPE_158;
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_LOADED_FAIL_EVENT, map);
    }

    /**
     * Only this method validates its input. A negative cost is logged and dropped, while zero is
     * accepted and reported.
     */
    public static void reportLoadCost(long cost) {

        if (reporter == null) {
            return;
        }

        if (cost < 0) {
            TinkerLog.e(LOG_TAG, "hp_report report load cost failed, invalid cost");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cost", cost);
        map.put("patch_version", PatchVersion.getVersion());
        reporter.report(PATCH_LOADED_EVENT, map);
    }

    /**
     * Sends the fixed load failure type 109 with no code or message.
     */
    public static void reportLoadUnknownFailure() {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", LOAD_FAIL_TYPE_109);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_LOADED_FAIL_EVENT, map);
    }

    /**
     * Maps positive codes 1 to 6 to types 105, 106, 103, 107, 104 and 108, so for example 3 gives
     * 103. A code outside 1 to 6 gives -1.
     */
    public static void reportLoadFailCode(int error_code) {

        if (reporter == null) {
            return;
        }

        int type = -1;

        switch (error_code) {
            case 1:
                type = LOAD_FAIL_TYPE_105;
                break;
            case 2:
                type = LOAD_FAIL_TYPE_106;
                break;
            case 3:
                type = LOAD_FAIL_TYPE_103;
                break;
            case 4:
                type = LOAD_FAIL_TYPE_107;
                break;
            case 5:
                type = LOAD_FAIL_TYPE_104;
                break;
            case 6:
                type = LOAD_FAIL_TYPE_108;
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_LOADED_FAIL_EVENT, map);
    }

    /**
     * Only fail codes 1 and 2 attach a "message" built from the throwable. Code 0 sends type 112
     * without a message, and any other code sends -1 without one. The raw Map type is used because
     * the values mix Integer and String.
     */
    public static void reportLoadException(int fail_code, Throwable throwable) {

        if (reporter == null) {
            return;
        }

        int type = -1;
        Map map = new HashMap<>();

        switch (fail_code) {
            case 1:
                type = LOAD_FAIL_TYPE_110;
                map.put("message", "Tinker Exception:interpret occur exception "
                        + Utils.throwableToString(throwable));
                break;
            case 2:
                type = LOAD_FAIL_TYPE_111;
                map.put("message", "Tinker Exception:interpret occur exception "
                        + Utils.throwableToString(throwable));
                break;
            case 0:
                type = LOAD_FAIL_TYPE_112;
                break;
        }

        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_LOADED_FAIL_EVENT, map);
    }


    /**
     * Maps only 3, 5 and 6, giving 100, 101 and 102. Another code, such as 4, is reported as -1.
     */
    public static void reportLoadFailStatus(int fail_code) {

        if (reporter == null) {
            return;
        }

        int type = -1;

        switch (fail_code) {
            case 3:
                type = LOAD_FAIL_TYPE_100;
                break;
            case 5:
                type = LOAD_FAIL_TYPE_101;
                break;
            case 6:
                type = LOAD_FAIL_TYPE_102;
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_LOADED_FAIL_EVENT, map);
    }

    /**
     * Unlike the other mapping methods, this one always attaches a message from the throwable,
     * whatever the code. -1 gives 160 and -4 gives 161, while -2 and -3 are split further by the
     * exception text.
     */
    public static void reportLoadError(Throwable e, int error_code) {

        if (reporter == null) {
            return;
        }

        int type = -1;

        switch (error_code) {
            case -1:
                type = LOAD_FAIL_TYPE_160;
                break;
            case -4:
                type = LOAD_FAIL_TYPE_161;
                break;
            case -2:
                // String.valueOf turns a null message into the text "null", which lacks the
                // marker, so such an error falls into the 162 branch. The same holds for the
                // resource case, which then reports 164.
                if (String.valueOf(e.getMessage()).contains("checkDexInstall failed")) {
                    type = LOAD_FAIL_TYPE_163;
                    TinkerLog.e(LOG_TAG, "tinker dex check fail:" + e.getMessage());
                } else {
                    type = LOAD_FAIL_TYPE_162;
                    TinkerLog.e(LOG_TAG, "tinker dex reflect fail:" + e.getMessage());
                }
                break;
            case -3:
                if (String.valueOf(e.getMessage()).contains("checkResInstall failed")) {
                    type = LOAD_FAIL_TYPE_165;
                    TinkerLog.e(LOG_TAG, "tinker res check fail:" + e.getMessage());
                } else {
                    type = LOAD_FAIL_TYPE_164;
                    TinkerLog.e(LOG_TAG, "tinker res reflect fail:" + e.getMessage());
                }
                break;
        }

        Map map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());
        map.put("message", "Tinker Exception:load tinker occur exception "
                + Utils.throwableToString(e));

        reporter.report(PATCH_LOADED_FAIL_EVENT, map);
    }

    /**
     * Sends the fixed success type 2 under the applied event, with no cost.
     */
    public static void reportApplySuccess() {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();

        map.put("type", APPLY_SUCCESS_TYPE_2);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_APPLIED_EVENT, map);
    }

    /**
     * Sends type 271 and a message built from the throwable under the applied-fail event.
     */
    public static void reportApplyException(Throwable e) {

        if (reporter == null) {
            return;
        }

        Map map = new HashMap<>();
        map.put("type", APPLY_FAIL_TYPE_271);
        map.put("patch_version", PatchVersion.getVersion());
        map.put("message", "Tinker Exception:apply tinker occur exception "
                + Utils.throwableToString(e));


        reporter.report(PATCH_APPLIED_FAIL_EVENT, map);
    }

    /**
     * Sends the fixed type 272 with neither a code nor a message.
     */
    public static void reportApplyFailed() {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", APPLY_FAIL_TYPE_272);
        map.put("patch_version", PatchVersion.getVersion());


        reporter.report(PATCH_APPLIED_FAIL_EVENT, map);
    }

    /**
     * Sends the fixed type 210 under the applied-fail event.
     */
    public static void reportApplyDisabled() {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", APPLY_FAIL_TYPE_210);
        map.put("patch_version", PatchVersion.getVersion());


        reporter.report(PATCH_APPLIED_FAIL_EVENT, map);
    }

    /**
     * Maps only 1, 3, 5 and 6 to 211 to 214. For example 5 gives 213, while 2 or 4 give -1.
     */
    public static void reportApplyFailCode(int error_code) {

        if (reporter == null) {
            return;
        }

        int type = -1;

        switch (error_code) {
            case 1:
                type = APPLY_FAIL_TYPE_211;
                break;
            case 3:
                type = APPLY_FAIL_TYPE_212;
                break;
            case 5:
                type = APPLY_FAIL_TYPE_213;
                break;
            case 6:
                type = APPLY_FAIL_TYPE_214;
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_APPLIED_FAIL_EVENT, map);
    }

    /**
     * Unlike reportLoadCost, it does not check the cost, so a negative value is sent as is. The
     * cost is logged only after report returns.
     */
    public static void reportApplyCost(long cost, boolean status) {

        if (reporter == null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();

        map.put("status", status ? STATUS_SUCCESS : STATUS_FAILURE);
        map.put("cost", cost);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_APPLIED_EVENT, map);
        TinkerLog.i(LOG_TAG, "hp_report report apply cost = %d", cost);
    }

    /**
     * The raw error code is logged before mapping, so even a code that ends up as -1 leaves a
     * trace. -2 gives 205, while -1 and -3 to -6 give 200 to 204.
     */
    public static void reportPackageCheckFailure(int error_code) {

        if (reporter == null) {
            return;
        }

        TinkerLog.i(LOG_TAG, "hp_report package check failed, error = %d", error_code);
        int type = -1;

        switch (error_code) {
            case -1:
                type = APPLY_FAIL_TYPE_200;
                break;
            case -3:
                type = APPLY_FAIL_TYPE_201;
                break;
            case -4:
                type = APPLY_FAIL_TYPE_202;
                break;
            case -5:
                type = APPLY_FAIL_TYPE_203;
                break;
            case -6:
                type = APPLY_FAIL_TYPE_204;
                break;
            case -2:
                type = APPLY_FAIL_TYPE_205;
                break;
            case -7:
                type = APPLY_FAIL_TYPE_206;
                break;
            case -8:
                type = APPLY_FAIL_TYPE_207;
                break;
            case -9:
                type = APPLY_FAIL_TYPE_208;
                break;

        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_APPLIED_FAIL_EVENT, map);
    }

    /**
     * Uses an apply failure type, 270, but sends it under the crash cause event with the
     * throwable's text as the message.
     */
    public static void reportCrashException(Throwable e) {

        if (reporter == null) {
            return;
        }

        Map map = new HashMap<>();
        map.put("type", APPLY_FAIL_TYPE_270);
        map.put("patch_version", PatchVersion.getVersion());
        map.put("message", "Tinker Exception:apply tinker occur exception "
                + Utils.throwableToString(e));

        reporter.report(PATCH_CRASH_CAUSE_EVENT, map);
    }

    /**
     * Uses the try-apply constant 10 as its type, under the crash cause event rather than the
     * try-apply event.
     */
    public static void reportCrashUnknown() {

        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", TRY_APPLY_TYPE_10);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_CRASH_CAUSE_EVENT, map);
    }

    public static void reportCrashVmType() {

        if (reporter == null) {
            return;
        }

        // On the ART runtime this gives 12, and otherwise 11.
        int type = ShareTinkerInternals.isVmArt() ? TRY_APPLY_TYPE_12 : TRY_APPLY_TYPE_11;

        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_CRASH_CAUSE_EVENT, map);
    }

    /**
     * Sends the single retry type 300 under its own retry event.
     */
    public static void reportApplyRetry() {
        if (reporter == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", APPLY_RETRY_TYPE_300);
        map.put("patch_version", PatchVersion.getVersion());

        reporter.report(PATCH_APPLY_RETRY_EVENT, map);
    }
}
