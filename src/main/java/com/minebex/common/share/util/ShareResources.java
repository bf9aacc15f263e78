/*
 * Holds, process-wide, the layout and drawable resource ids used by the share UI, preset to this
 * module's own resources. The one instance comes from getInstance; readers use the getters, and
 * any id can be swapped through chained setters. A change is seen by every later reader, so
 * overrides must be made before the share UI reads the ids.
 */
package com.minebex.common.share.util;

import com.minebex.common.share.R;

public final class ShareResources {

    /**
     * Default layout ids for the custom dialog, the standard dialog, its header and each channel
     * item.
     */
    private int dialogCustomLayout = R.layout.dialog_share_custom;
    private int dialogLayout = R.layout.dialog_share;
    private int headerLayout = R.layout.header_default_share;
    private int itemLayout = R.layout.item_dialog_share;

    /**
     * Default icon ids, one per share action; each setter below replaces one of them for all
     * callers.
     */
    private int captureIcon = R.drawable.ic_share_long_screen_capture;
    private int weixinIcon = R.drawable.ic_share_weixin;
    private int copyIcon = R.drawable.ic_share_copy;
    private int timelineIcon = R.drawable.ic_share_pengyouquan;
    private int qrIcon = R.drawable.c2c_ic_share_erweima;
    private int messageIcon = R.drawable.ic_share_message;
    private int homeIcon = R.drawable.ic_share_home;
    private int weiboIcon = R.drawable.ic_share_weibo;
    private int qqIcon = R.drawable.ic_share_qq;
    private int downloadIcon = R.drawable.ic_share_img_download;
    private int qzoneIcon = R.drawable.ic_share_kongjian;
    private int miniprogramIcon = R.drawable.ic_share_miniprogram;
    private int saveIcon = R.drawable.ic_share_save_imge;

    public int getCaptureIcon() {
        return captureIcon;
    }

    /**
     * Setters return this, so several overrides can be chained off getInstance() in one statement.
     */
    public ShareResources setCaptureIcon(int captureIcon) {
        this.captureIcon = captureIcon;
        return this;
    }

    public int getWeixinIcon() {
        return weixinIcon;
    }

    public ShareResources setWeixinIcon(int weixinIcon) {
        this.weixinIcon = weixinIcon;
        return this;
    }

    public int getCopyIcon() {
        return copyIcon;
    }

    public ShareResources setCopyIcon(int copyIcon) {
        this.copyIcon = copyIcon;
        return this;
    }

    public int getTimelineIcon() {
        return timelineIcon;
    }

    public ShareResources setTimelineIcon(int timelineIcon) {
        this.timelineIcon = timelineIcon;
        return this;
    }

    public int getQrIcon() {
        return qrIcon;
    }

    public ShareResources setQrIcon(int qrIcon) {
        this.qrIcon = qrIcon;
        return this;
    }

    public int getMessageIcon() {
        return messageIcon;
    }

    public ShareResources setMessageIcon(int messageIcon) {
        this.messageIcon = messageIcon;
        return this;
    }

    public int getHomeIcon() {
        return homeIcon;
    }

    public ShareResources setHomeIcon(int homeIcon) {
        this.homeIcon = homeIcon;
        return this;
    }

    public int getWeiboIcon() {
        return weiboIcon;
    }

    public ShareResources setWeiboIcon(int weiboIcon) {
        this.weiboIcon = weiboIcon;
        return this;
    }

    public int getQqIcon() {
        return qqIcon;
    }

    public ShareResources setQqIcon(int qqIcon) {
        this.qqIcon = qqIcon;
        return this;
    }

    public int getDownloadIcon() {
        return downloadIcon;
    }

    public ShareResources setDownloadIcon(int downloadIcon) {
        this.downloadIcon = downloadIcon;
        return this;
    }

    public int getQzoneIcon() {
        return qzoneIcon;
    }

    public ShareResources setQzoneIcon(int qzoneIcon) {
        this.qzoneIcon = qzoneIcon;
        return this;
    }

    public int getMiniprogramIcon() {
        return miniprogramIcon;
    }

    public ShareResources setMiniprogramIcon(int miniprogramIcon) {
        this.miniprogramIcon = miniprogramIcon;
        return this;
    }

    public int getSaveIcon() {
        return saveIcon;
    }

    public ShareResources setSaveIcon(int saveIcon) {
        this.saveIcon = saveIcon;
        return this;
    }

    public int getDialogCustomLayout() {
        return dialogCustomLayout;
    }

    public ShareResources setDialogCustomLayout(int dialogCustomLayout) {
        this.dialogCustomLayout = dialogCustomLayout;
        return this;
    }

    public int getDialogLayout() {
        return dialogLayout;
    }

    public ShareResources setDialogLayout(int dialogLayout) {
        this.dialogLayout = dialogLayout;
        return this;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public ShareResources setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
        return this;
    }

    public int getHeaderLayout() {
        return headerLayout;
    }

    public ShareResources setHeaderLayout(int headerLayout) {
        this.headerLayout = headerLayout;
        return this;
    }

    /**
     * Always returns the same instance, created lazily the first time this method touches
     * SingletonHolder.
     */
    public static ShareResources getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ShareResources() {
    }

    /**
     * Class initialisation of this holder runs once and only on first access, which gives lazy,
     * one-time creation without explicit locking.
     */
    private static class SingletonHolder {
        static ShareResources INSTANCE = new ShareResources();
    }
}
