/*
 * Picks one bucket map from a config map for the current user. The map must carry a Double
 * "bucket_range" above zero and a non-empty "buckets" list; otherwise null comes back. A
 * logged-out user gets the last bucket, and a logged-in user gets the first bucket whose
 * "start-end" string holds the user id modulo bucket_range.
 */
package com.valsaro.minebex.utils;

import android.text.TextUtils;

import com.valsaro.minebex.account.AccountManager;

import java.util.List;
import java.util.Map;

public class BucketSelector {

    /**
     * 根据UID选择Bucket
     */
    public static Map selectBucket(Map content) {
        // 格式错误直接返回null
        if (!(content != null && content.get("bucket_range") instanceof Double
                && content.get("buckets") instanceof List)) {
            return null;
        }
        Double bucketRange = (Double)content.get("bucket_range");
        List<Map> buckets = (List)content.get("buckets");
        if (bucketRange == null || bucketRange <= 0 || buckets == null || buckets.isEmpty()) {
            return null;
        }
        // 用户未登录选择最后一个桶
        if (!AccountManager.isLoggedIn()) {
            return buckets.get(buckets.size() - 1);
        }
        // UID选桶
        double bucketIndex = AccountManager.getUserInfo().mUId % bucketRange;
        for (Map bucket : buckets) {
            if (bucket.get("range") instanceof String) {
                String rangeStr = (String)bucket.get("range");
                if (!TextUtils.isEmpty(rangeStr)) {
                    String[] ranges = rangeStr.split("-");
                    if (ranges.length >= 2) {
                        int start = CommonUtils.parseIntSafe(ranges[0]);
                        int end = CommonUtils.parseIntSafe(ranges[1]);
                        // The end is excluded, so "0-50" and "50-100" never both match 50. If
                        // ranges overlap, list order decides.
                        if (bucketIndex >= start && bucketIndex < end) {
                            return bucket;
                        }
                    }
                }
            }
        }
        return null;
    }
}
