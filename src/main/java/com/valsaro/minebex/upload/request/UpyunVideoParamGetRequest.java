/*
 * Builds a POST request for UpYun direct-upload parameters for a video. It reads numeric fields
 * from the file name and signs them, together with the bucket and file size, into upsign; for
 * block uploads the block count and the file's MD5 are signed as well.
 */
package com.valsaro.minebex.upload.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.upload.util.UploadConfig;
import com.valsaro.minebex.upload.util.UploadUtil;
import com.valsaro.minebex.upload.model.UpyunParam;
import com.valsaro.minebex.utils.SecurityUtils;

import java.io.File;

/**
 * 视频直传参数获取
 */
public class UpyunVideoParamGetRequest extends BaseApiRequest<UpyunParam> {
    public UpyunVideoParamGetRequest(String bucket, String path, int uploadType) {
        setApiMethod("minebex.outer.upyun.media.param.get");
        setRequestType(NetRequest.RequestType.POST);
        // 文件名以 "_" 分隔，第 1~3 段为签名所需的数值参数
        File bigFile = new File(path);
        String[] params = bigFile.getName().split("_");
        int type = 0;
        long duration = 0;
        int mi = 0;
        try {
            // Parsed in the order type, mi, duration; a name v_2_5_15000 gives 2, 5 and 15000, and
            // a failing or missing segment leaves that field and every later one at 0.
            type = Integer.parseInt(params[1]);
            mi = Integer.parseInt(params[2]);
            duration = Long.parseLong(params[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String upSign = null;
        // Only uploadType 1 sends upload_block and adds the block count at UploadConfig.BLOCK_SIZE
        // and the MD5 to the signature; any other value signs the shorter field list.
        if (uploadType == 1) {
            mEntityParams.put("upload_block", String.valueOf(uploadType));
            int totalBlockCount = UploadUtil.getBlockCount(bigFile, UploadConfig.BLOCK_SIZE);
            String md5 = UploadUtil.getFileMd5(bigFile);
            try {
                upSign = SecurityUtils.encrypt(String.format("%s;%d;%d;%s;%s;%d;%d;%d",bucket, totalBlockCount, bigFile.length(), md5, ".mp4", mi, type, duration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                upSign = SecurityUtils.encrypt(String.format("%s;%d;%s;%d;%d;%d",bucket, bigFile.length(), ".mp4", mi, type, duration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // upSign is still null here if encryption threw.
        mEntityParams.put("upsign", upSign);
    }

    @Override
    protected String getHost() {
        return "http://api.shop.example/gateway/route";
    }
}
