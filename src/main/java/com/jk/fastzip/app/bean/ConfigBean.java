/*
 * Plain data holder for a set of boolean feature switches and one share string, extending
 * BaseBean. Each field has a getter and a setter that only read or write it, with no checks or
 * derived values. Any meaning comes from the code that fills and reads the object.
 */
package com.jk.fastzip.app.bean;

public class ConfigBean extends BaseBean{

    private boolean vip;
    private boolean duozhang_vip;
    private boolean is_single_vip; //是否打开单张会员
    private boolean excel_is_new;
    private boolean trial_times; //试用次数开关
    /**
     * This is the only field that starts as true. Every other boolean starts false, and shareMore
     * starts null, until a setter or the object's filler changes them.
     */
    private boolean isPointChange = true;

    private boolean old_Photo; //老照片开关

    private boolean show_redpacket; //红包功能

    private boolean isTextOrExcel_Vip; //文本和excel识别会员审核

    /**
     * Stays null unless set, so readers must handle a missing value.
     */
    private String shareMore;


    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isExcel_is_new() {
        return excel_is_new;
    }

    public void setExcel_is_new(boolean excel_is_new) {
        this.excel_is_new = excel_is_new;
    }

    public boolean isTrial_times() {
        return trial_times;
    }

    public void setTrial_times(boolean trial_times) {
        this.trial_times = trial_times;
    }

    public boolean isPointChange() {
        return isPointChange;
    }

    public void setPointChange(boolean pointChange) {
        isPointChange = pointChange;
    }

    public boolean isDuozhang_vip() {
        return duozhang_vip;
    }

    public void setDuozhang_vip(boolean duozhang_vip) {
        this.duozhang_vip = duozhang_vip;
    }

    public boolean isShow_redpacket() {
        return show_redpacket;
    }

    public void setShow_redpacket(boolean show_redpacket) {
        this.show_redpacket = show_redpacket;
    }

    public boolean isTextOrExcel_Vip() {
        return isTextOrExcel_Vip;
    }

    public void setTextOrExcel_Vip(boolean textOrExcel_Vip) {
        isTextOrExcel_Vip = textOrExcel_Vip;
    }

    public String getShareMore() {
        return shareMore;
    }

    public void setShareMore(String shareMore) {
        this.shareMore = shareMore;
    }

    public boolean isOld_Photo() {
        return old_Photo;
    }

    public void setOld_Photo(boolean old_Photo) {
        this.old_Photo = old_Photo;
    }

    /**
     * This accessor drops the usual "is" prefix pattern, so it is named exactly after the field.
     * setIs_single_vip is its matching setter.
     */
    public boolean is_single_vip() {
        return is_single_vip;
    }

    public void setIs_single_vip(boolean is_single_vip) {
        this.is_single_vip = is_single_vip;
    }
}
