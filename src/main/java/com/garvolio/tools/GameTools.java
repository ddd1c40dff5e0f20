package com.garvolio.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTools {

    /**
     * Unity-side method name that receives the referrer result, both on success and on the handled
     * failures.
     */
    private static String OnInstallReferrerCallBackName = "OnInstallReferrer";

    public static void ShareTextToLine(Activity activity, String message){
        // The message is appended to the URI exactly as given, with no encoding step.
        String lineUrl = "line://msg/text/" + message;
        Uri uri = Uri.parse(lineUrl);
        Intent lineIntent = new Intent(Intent.ACTION_VIEW, uri);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, lineIntent);
    }

    public static void ShareImgToLine(Activity activity,byte[] data){
        Bitmap bitmap = BitmapFactory.decodeByteArray(data,0, data.length);
        String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        String lineUrl = "line://msg/image/" + url;
        Uri uri = Uri.parse(lineUrl);
        Intent lineIntent = new Intent(Intent.ACTION_VIEW, uri);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, lineIntent);
    }

    /**
     * The result only reflects whether an exception was thrown, because the URI that insertImage
     * returns is discarded.
     */
    public static boolean saveImageToMediaStore(Activity activity,byte[] data){
        try{
            Bitmap bitmap = BitmapFactory.decodeByteArray(data,0, data.length);
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,null, null);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does the same as saveImageToMediaStore but decodes from a file path. It reports nothing to
     * the caller, and failures are only printed.
     */
    public static void SavePhotoAlubm(Activity activity,String path){
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 保存图片到相册
    public static boolean SaveImageToAlbum(Context context, byte[] data, String bucketName, String fileName) {
        // Writes a JPEG at quality 60 to bucketName/fileName under the external storage root, then
        // registers it through insertImage and a scan broadcast. It returns the compress result,
        // or false on any exception.
        try {
            //目录
            Bitmap bitmap = BitmapFactory.decodeByteArray(data,0, data.length);
            String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String storePath = downloadPath + File.separator + bucketName;
            File appDir = new File(storePath);
            if (!appDir.exists()) {
                // mkdir creates only the last directory level. If a bucketName has missing
                // parents, appDir stays absent, the FileOutputStream below throws, and the method
                // returns false.
                appDir.mkdir();
            }
            //文件名
            File file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            //把文件插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the written file itself as well.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // isSuccess is false when compress could not encode, even though the insert and the
            // broadcast above still ran.
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns at once, and the result arrives later through onInstallReferrerSetupFinished. That
     * callback sends a message only for OK, FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE; any
     * other code sends nothing.
     */
    public static void googlePlayInstallReferrer(Activity activity){
        try {
            final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(activity).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                if (installReferrerClient != null) {
                                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                                    String referrerUrl = response.getInstallReferrer();
                                    try {
                                        JSONObject json = new JSONObject();
                                        // A success message has the form
                                        // {"install_referrer":"...","referrer_click_timestamp_seconds":...,"install_begin_timestamp_seconds":...},
                                        // with both timestamps in seconds.
                                        json.put("install_referrer", referrerUrl);
                                        json.put("referrer_click_timestamp_seconds", response.getReferrerClickTimestampSeconds());
                                        json.put("install_begin_timestamp_seconds", response.getInstallBeginTimestampSeconds());
                                        SendJsonMessage(OnInstallReferrerCallBackName, json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("InstallReferrerHelper", e.toString());
                                        SendMessage(OnInstallReferrerCallBackName, "");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("InstallReferrerHelper", e.toString());
                                SendMessage(OnInstallReferrerCallBackName, "");
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.d("InstallReferrerHelper", "FEATURE_NOT_SUPPORTED");
                            SendMessage(OnInstallReferrerCallBackName, "");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.d("InstallReferrerHelper", "SERVICE_UNAVAILABLE");
                            SendMessage(OnInstallReferrerCallBackName, "");
                            break;
                    }
                    // Runs after every response code, including the unhandled ones, so the
                    // connection is ended once setup finishes.
                    try {
                        if (installReferrerClient != null) {
                            installReferrerClient.endConnection();
                        }
                    } catch (Exception e) {
                        Log.e("InstallReferrer end connection", e.toString());
                    }
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }catch (Exception e){
            Log.e("InstallReferrerHelper", e.toString());
        }
    }

    /**
     * A null object becomes an empty string, so the receiver sees the same signal as the failure
     * paths.
     */
    private static void SendJsonMessage(String method, JSONObject obj){
        if(obj != null){
            SendMessage(method, obj.toString());
        }
        else
        {
            SendMessage(method, "");
        }
    }

    private static void SendMessage(String method,String message){
        // "Game-SDK" must match the receiving game object's name, because UnitySendMessage calls
        // the method on that object by name with the string argument.
        UnityPlayer.UnitySendMessage("Game-SDK", method, message);
    }

    /**
     * Logs a fixed line through Logger before each launch and returns early on a null intent. A
     * null activity, or an intent that no app can handle, makes startActivity throw to the caller.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
