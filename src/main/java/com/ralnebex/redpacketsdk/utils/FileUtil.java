/*
 * Keeps a local error log of serialized entries appended to log.txt in the app cache directory,
 * with RPPreferenceManager holding the entry count and the file's creation time. checkUpload reads
 * those two values to decide when to read the file back, turn each entry into JSON and hand the
 * whole array to LogPresenter. deleteFile removes the file and resets both values. FileUtil.init
 * must run before getInstance, and RPPreferenceManager must be initialised before writing,
 * deleting or checking.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.presenter.impl.LogPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    private static volatile FileUtil instance;
    /**
     * Only the context from the first init call is kept; later init calls are ignored.
     */
    private Context context;

    /**
     * A relative directory under the external storage root, used only by getImagePath.
     */
    private final static String imageDirName = "photo" + File.separator + "images";

    private FileUtil(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new FileUtil(context);
        }
    }

    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            throw new RuntimeException("please init first!");
        }
        return instance;
    }

    /**
     * 判断SD卡是否存在
     */
    public boolean isExistSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取缓存路径（SD卡未挂载时返回空字符串）
     */
    public String getCachePath() {
        // Only the mounted check decides, yet the path returned is the app's internal cache
        // directory. An empty string means "unavailable" to callers such as writeObjectToFile,
        // getFileToArray and isExistFile.
        if (isExistSdCard()) {
            return context.getCacheDir().toString();
        }
        return "";
    }

    /**
     * 写数据到文件
     */
    public boolean writeObjectToFile(Object object) {
        if (!isExistSdCard()) {
            return false;
        }
        if (TextUtils.isEmpty(getCachePath())) {
            return false;
        }
        if (object == null) {
            return false;
        }
        File file = new File(getCachePath(), "log.txt");
        FileOutputStream out = null;
        ObjectOutputStream objOut = null;
        try {
            if (file.exists()) {
                out = new FileOutputStream(file, true);
                objOut = new ObjectOutputStream(out);
                // The ObjectOutputStream constructor has already written its 4-byte serialization
                // stream header at the end of the file. Truncating the channel back by 4 bytes
                // drops that second header, so the file stays one stream that getFileToArray can
                // read with a single ObjectInputStream.
                long currentLength = out.getChannel().position();

                out.getChannel().truncate(currentLength - 4);

                objOut.writeObject(object);
                objOut.flush();

            } else {

                // The creation time is recorded only when the file is new, so appends keep the
                // earlier time that getDifferenceTime measures from.
                file.createNewFile();
                RPPreferenceManager.getInstance().setCreateFileTime(System.currentTimeMillis());
                out = new FileOutputStream(file);
                objOut = new ObjectOutputStream(out);

                objOut.writeObject(object);
                objOut.flush();
            }
            // The count rises only after a write without exception. It is a separate counter, not
            // read from the file, so deleteFile must reset it together with the file.
            int logEntryCount = RPPreferenceManager.getInstance().getLogEntryCount();
            RPPreferenceManager.getInstance().setLogEntryCount(logEntryCount + 1);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (objOut != null) {
                    objOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取文件，存入集合
     */
    public ArrayList<ErrorLogBean> getFileToArray() {
        ArrayList<ErrorLogBean> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(getCachePath())) {
            return arrayList;
        }
        File file = new File(getCachePath(), "log.txt");
        if (!file.exists()) {
            return arrayList;
        }
        FileInputStream in = null;
        ObjectInputStream objIn = null;
        try {
            in = new FileInputStream(file);
            objIn = new ObjectInputStream(in);
            // Reads until the file stream reports no bytes left. If a read throws, the entries
            // read so far are still returned, because the same list is returned after the catch.
            while (in.available() > 0) {
                ErrorLogBean errorLogBean = (ErrorLogBean) objIn.readObject();
                arrayList.add(errorLogBean);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objIn != null) {
                    objIn.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * 删除文件
     */
    public void deleteFile() {
        // Both counters are reset even when no file exists.
        RPPreferenceManager.getInstance().setLogEntryCount(0);
        RPPreferenceManager.getInstance().setCreateFileTime(0);
        File file = new File(getCachePath(), "log.txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 判断是否存在异常文件
     */
    public boolean isExistFile() {
        if (TextUtils.isEmpty(getCachePath())) {
            return false;
        }
        File file = new File(getCachePath(), "log.txt");
        return file.exists();
    }

    /**
     * 检查是否满足上传条件
     * 条件：异常文件条数大于等于10条或者创建异常文件和当前时间的差值大于等于30分钟
     *
     * @param lastLogTime 上次打点时间
     * @return true：上传
     * false：不上传
     */
    public boolean checkUpload(long lastLogTime) {

        // Example: with the file present, 10 counted entries trigger an upload at once. With 3
        // entries, a creation time 1,800,000 ms before lastLogTime gives 30 minutes and also
        // triggers it. Nothing here deletes the file.
        if (isExistFile() && (getFileItemCount() >= 10 || getDifferenceTime(lastLogTime) >= 30)) {
            uploadLog();
            return true;
        }

        return false;
    }

    /**
     * 上传异常文件
     */
    public void uploadLog() {
        ArrayList<ErrorLogBean> fileToArray = getFileToArray();
        // An empty or unreadable file sends nothing. Entries whose conversion returns null are
        // skipped, and the rest go as one JSON array string.
        if (fileToArray.size() == 0) {
            return;
        }
        ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
        for (int i = 0; i < fileToArray.size(); i++) {
            JSONObject jsonObject = createJsonObject(fileToArray.get(i));
            if (jsonObject != null) {
                jsonObjectArrayList.add(jsonObject);
            }
        }

        new LogPresenter().uploadLog(jsonObjectArrayList.toString());
    }

    /**
     * 获取异常文件条目数
     */
    public int getFileItemCount() {
        return RPPreferenceManager.getInstance().getLogEntryCount();
    }

    /**
     * 获取创建文件时间与传入时间之间相差多少(分钟)
     */
    public long getDifferenceTime(long lastLogTime) {
        long createFileTime = RPPreferenceManager.getInstance().getCreateFileTime();
        // Integer division floors to whole minutes, so 119,999 ms gives 1.
        return (lastLogTime - createFileTime)/(1000 * 60);
    }

    /**
     * ErrorLogBean 转为 JsonObject;
     */
    public JSONObject createJsonObject(ErrorLogBean errorLogBean) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", errorLogBean.getName());
            jsonObject.put("url", errorLogBean.getUrl());
            jsonObject.put("timestamp", errorLogBean.getTimestamp());
            jsonObject.put("errorMsg", errorLogBean.getErrorMsg());
            jsonObject.put("request-id", errorLogBean.getRequestId());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null is returned when a put fails, and uploadLog drops such entries.
        return null;
    }

    /**
     * 创建ErrorLogBean对象
     */
    public ErrorLogBean createObject(String name, String url, String timestamp, String errorMsg, String requestId) {
        ErrorLogBean errorLogBean = new ErrorLogBean();
        errorLogBean.setName(name);
        errorLogBean.setUrl(url);
        errorLogBean.setTimestamp(timestamp);
        errorLogBean.setErrorMsg(errorMsg);
        errorLogBean.setRequestId(requestId);
        return errorLogBean;
    }

    /**
     * 创建图片名称
     * @return 返回创建的图片名称
     */
    public String createImageName() {
        // The name is the current time in milliseconds plus ".png", so two calls within the same
        // millisecond give the same name.
        return String.valueOf(new Date().getTime()) + ".png";
    }

    /**
     * 获取图片路径
     * @return 返回图片路径
     */
    public File getImagePath() {
        // Only builds the path and does not create the directory. Null is returned when external
        // storage is not mounted.
        return isExistSdCard() ? new File(Environment.getExternalStorageDirectory().getPath() + File.separator + imageDirName) : null;
    }
}
