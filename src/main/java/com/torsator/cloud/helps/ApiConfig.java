/*
 * Groups request descriptors for the HTTP library. Each nested class implements IRequestApi and
 * returns its endpoint path from getApi. It carries its parameters in public fields, which a
 * fluent with... method fills. That method returns the same instance so the call can be chained
 * into building a request.
 */
package com.torsator.cloud.helps;

import com.torsator.cloud.bean.UserBean;
import com.google.gson.Gson;

import app.lib.http.config.IRequestApi;

import java.io.File;

public final class ApiConfig {

    /**
     * 注册用户
     */
    public static final class RegistApi implements IRequestApi {
        public String uName;
        public String uPwd;

        /**
         * Stores name and password as given, with no null or empty check, and returns this for
         * chaining.
         */
        public RegistApi withCredentials(String uName, String password) {
            this.uName = uName;
            this.uPwd = password;
            return this;
        }

        // 接口路径
        @Override
        public String getApi() {
            return "/registUser";
        }
    }

    public static final class LoginApi implements IRequestApi {
        public String uName;
        public String uPwd;

        public LoginApi withCredentials(String uName, String password) {
            this.uName = uName;
            this.uPwd = password;
            return this;
        }

        // 接口路径
        @Override
        public String getApi() {
            return "/loginUser";
        }
    }

    public static final class UpDataUserApi implements IRequestApi {
        public String uData;

        /**
         * Serializes the whole user with a fresh Gson into one JSON string, so the user is sent as
         * the single uData value. A null user gives the JSON text null.
         */
        public UpDataUserApi withUser(UserBean user) {
            uData = new Gson().toJson(user);
            return this;
        }

        // 接口路径
        @Override
        public String getApi() {
            return "/upUser";
        }
    }

    public static final class CreatOrder implements IRequestApi {
        public String uId;
        public int tcIndex;
        public int payIndex;

        /**
         * tcIndex and payIndex are passed on as plain ints with no range check.
         */
        public CreatOrder withParams(String userId, int tcIndex, int payIndex) {
            this.uId = userId;
            this.tcIndex = tcIndex;
            this.payIndex = payIndex;
            return this;
        }

        // 接口路径
        @Override
        public String getApi() {
            return "/creatOrder";
        }
    }

    public static final class UpLoadFileApi implements IRequestApi {
        public String token;
        public boolean sync;
        public int folderId;
        public File file;

        /**
         * Keeps only the File reference; nothing is read from or checked on the file here.
         */
        public UpLoadFileApi withUpload(String token, boolean sync, int folderId, File file) {
            this.token = token;
            this.sync = sync;
            this.folderId = folderId;
            this.file = file;
            return this;
        }

        // 接口路径
        @Override
        public String getApi() {
            return "/api/v1/upload";
        }
    }

}
