/*
 * Plain data holder for one chat entry: a head image resource id, the message text, a date string,
 * an isGpt flag, a user name and a run index.
 */
package com.mivitor.gpt.bean;

public class AskBean {
    public  int headImgRId;
    public  String ask;
    public  String date;
    public  boolean isGpt;
    public String uName;
    /**
     * Starts at 0; the setter clamps negatives, but the field is public, so direct writes are not
     * clamped.
     */
    public int runIndex = 0;

    public int getHeadImgRId() {
        return headImgRId;
    }

    public String getAsk() {
        return ask;
    }

    public String getDate() {
        return date;
    }

    public boolean isGpt() {
        return isGpt;
    }

    public String getuName() {
        return uName;
    }

    public int getRunIndex() {
        return runIndex;
    }

    public void setHeadImgRId(int headImgRId) {
        this.headImgRId = headImgRId;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGpt(boolean gpt) {
        isGpt = gpt;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public void setRunIndex(int runIndex) {
        // Negatives become 0, so -3 is stored as 0 and 4 as 4.
        this.runIndex = runIndex<0?0:runIndex;
    }
}
