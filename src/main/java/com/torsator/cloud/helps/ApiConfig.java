package com.torsator.cloud.helps;

import com.torsator.cloud.bean.UserBean;
import com.google.gson.Gson;

import e.j.d.o.d_2;

import java.io.File;

public final class ApiConfig {

    /**
     * 注册用户
     */
    public static final class RegistApi implements d_2 {
        public String uName;
        public String uPwd;

        public RegistApi withCredentials(String uName, String password) {
            this.uName = uName;
            this.uPwd = password;
            return this;
        }

        // 接口路径
        @Override
        public String e() {
            return "/registUser";
        }
    }

    public static final class LoginApi implements d_2 {
        public String uName;
        public String uPwd;

        public LoginApi withCredentials(String uName, String password) {
            this.uName = uName;
            this.uPwd = password;
            return this;
        }

        // 接口路径
        @Override
        public String e() {
            return "/loginUser";
        }
    }

    public static final class UpDataUserApi implements d_2 {
        public String uData;

        public UpDataUserApi withUser(UserBean user) {
            uData = new Gson().toJson(user);
            return this;
        }

        // 接口路径
        @Override
        public String e() {
            return "/upUser";
        }
    }

    public static final class CreatOrder implements d_2 {
        public String uId;
        public int tcIndex;
        public int payIndex;

        public CreatOrder withParams(String userId, int tcIndex, int payIndex) {
            this.uId = userId;
            this.tcIndex = tcIndex;
            this.payIndex = payIndex;
            return this;
        }

        // 接口路径
        @Override
        public String e() {
            return "/creatOrder";
        }
    }

    public static final class UpLoadFileApi implements d_2 {
        public String token;
        public boolean sync;
        public int folderId;
        public File file;

        public UpLoadFileApi withUpload(String token, boolean sync, int folderId, File file) {
            this.token = token;
            this.sync = sync;
            this.folderId = folderId;
            this.file = file;
            return this;
        }

        // 接口路径
        @Override
        public String e() {
            return "/api/v1/upload";
        }
    }

}
