/*
 * Keeps the device's saved accounts (name and password) as a list with the most recent first. The
 * list is stored as Gson JSON, encrypted with TextCipher, in a file under the cache path. init
 * builds the single instance and loads the file; getInstance returns null until init has run, and
 * each init reloads from disk. Every add or remove rewrites the whole file from the in-memory
 * list.
 */
package com.hy.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.hy.mid.MidLog;
import com.hy.mid.MidUtils;
import com.hy.mid.gson.Gson;
import com.hy.sdk.crypt.TextCipher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号存取类
 */
public class HYUser {
    public static class UserItem {
        public String name;
        public String password;

        public UserItem(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private static HYUser instance = null;

    public static class UserList {
        public List<UserItem> allItems;

        public UserList() {
            this.allItems = new ArrayList();
        }

        public int getSize() {
            return this.allItems.size();
        }

        public UserItem getItem(int position) {
            return this.allItems.get(position);
        }

        /**
         * Removes any entry with the same name and inserts the new one at the front, so names stay
         * unique and the newest comes first: [a, b] plus b becomes [b, a].
         */
        public void addItem(UserItem item) {
            removeItem(item.name);
            this.allItems.add(0, item);
        }

        /**
         * Stops at the first match, which is enough because addItem keeps names unique.
         */
        public void removeItem(String name) {
            for (int i = 0; i < this.allItems.size(); i++) {
                if (this.allItems.get(i).name.equals(name)) {
                    this.allItems.remove(i);
                    return;
                }
            }
        }
    }

    private String userFilePath;
    private UserList userList;

    public HYUser(Context context) {
        // Missing storage permissions only produce a toast; loading goes ahead either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
                MidUtils.showToast(context, "权限不足: READ_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
                MidUtils.showToast(context, "权限不足: WRITE_EXTERNAL_STORAGE");
            }
        }
        loadUsers(context);
    }

    private void loadUsers(Context context) {
        // A file named user1.0 is migrated by copying it to user and deleting it, so both branches
        // leave userFilePath pointing at user.
        this.userFilePath = MidUtils.getCachePath(context) + "/user1.0";
        File oldFile = new File(this.userFilePath);
        if (oldFile.exists()) {
            MidUtils.copyFile(this.userFilePath, MidUtils.getCachePath(context) + "/user");
            MidUtils.deleteFiles(oldFile);
            this.userFilePath = MidUtils.getCachePath(context) + "/user";
        } else {
            this.userFilePath = MidUtils.getCachePath(context) + "/user";
        }
        MidLog.dumpD("user: " + this.userFilePath);

        // Starts empty, so a missing, empty or unreadable file yields no accounts. A failed
        // decrypt or parse also leaves this empty list, and the next save then overwrites the file
        // with it.
        this.userList = new UserList();
        try {
            String json = MidUtils.readFile(this.userFilePath);
            MidLog.dumpD("value: " + json);
            if (!TextUtils.isEmpty(json)) {
                TextCipher crypt = new TextCipher();
                this.userList = new Gson().fromJson(crypt.decrypt(json), UserList.class);
            }
        } catch (Exception e) {
            MidLog.dumpR(e.getMessage());
            e.printStackTrace();
        }
    }

    public static HYUser getInstance() {
        return instance;
    }

    /**
     * Replaces any existing instance with a freshly loaded one.
     */
    public static void init(Context context) {
        synchronized (HYUser.class) {
            instance = new HYUser(context);
        }
    }

    public UserItem getFirstUserItem() {
        // When nothing is saved, this returns a placeholder with empty name and password rather
        // than null.
        return this.userList.getSize() == 0 ? new UserItem("", "") : this.userList.getItem(0);
    }

    public List<UserItem> getAllUserItem() {
        // Returns the live list rather than a copy, so changes the caller makes are what the next
        // save writes.
        return this.userList.allItems;
    }

    public void removeUserItem(String name) {
        this.userList.removeItem(name);
        saveUsers();
    }

    private void saveUsers() {
        try {
            String data = new Gson().toJson(this.userList);
            TextCipher crypt = new TextCipher();
            // Errors are only printed, so after a failure the in-memory list can differ from the
            // file.
            MidUtils.writeFile(this.userFilePath, crypt.encrypt(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addUserItem(UserItem item) {
        // An entry with an empty name or password is ignored, and nothing is written.
        if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.password)) {
            this.userList.addItem(item);
            saveUsers();
        }
    }
}
