/*
 * Plain data holder for one entry of the doai.json asset, which GptHomeActivity parses into a
 * List<AiBean> with Gson. Gson matches JSON keys to these field names, so renaming a field changes
 * which key it reads.
 */
package com.mivitor.gpt.bean;

public class AiBean {
    public String type;
    public String title;
    public String instruct;
    public String imgName;
    public String tishi;
    /**
     * Gson leaves this at 0 when the key is missing, and the String fields stay null.
     */
    public int token;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getInstruct() {
        return instruct;
    }

    public String getImgName() {
        return imgName;
    }

    public String getTishi() {
        return tishi;
    }

    public int getToken() {
        return token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInstruct(String instruct) {
        this.instruct = instruct;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setTishi(String tishi) {
        this.tishi = tishi;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
