/*
 * Sends chat messages from one chat screen and keeps the local message store and conversation list
 * in step with them. A new send first builds a pending item with addChatInfoItem, shows it through
 * the adapter and list view, and writes it with saveDataToLocalDB. Text then goes out on a new
 * thread through the sender built in the constructor, while a file is uploaded with
 * MultiPartUploader and sent as a JSON description from its success callback. Past the input
 * checks, each outcome posts one Message to the caller's ChatMsgHandler: what 2 when the returned
 * header's code is "0", 3 otherwise, with "msgId", "chatInfo" and, after a send attempt, "retMsh".
 * The resend methods repeat the network steps on an existing item, and getDataFromLocalDB turns
 * stored rows back into items and posts them with what 5.
 */
package com.bratanor.servicesImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.bratanor.adapter.ChatMsgAdapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.file.FileInfo;
import com.bratanor.edusun.file.FileUtil;
import com.bratanor.edusun.file.MultiPartUploader;
import com.bratanor.edusun.file.UploadParams;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.services.ChatMsgSendService;
import com.bratanor.util.CurrentDate;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.MsgDate;
import com.bratanor.util.NetworkCheck;
import com.bratanor.util.StaticValue;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.widget.XChatListView;
import com.bratanor.xml.bean.ChatInfo;
import com.bratanor.xml.bean.MSGHeader;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list widgets of one chat screen and the last item built for sending. Sends, resends
 * and history loads for that screen all go through it, and each call reports back through the
 * handler it is given.
 */
public class ChatMsgService {

    private static final String TAG = ChatMsgService.class.getSimpleName();
    /**
     * Static, so the context passed to the most recent constructor call is the one every instance
     * uses for toasts, network checks, database access and the update broadcast.
     */
    private static Context mContext;
    /**
     * Each addChatInfoItem call sets this to the item it returns, so it always points at the most
     * recently built item, not necessarily the one whose send is still running.
     */
    private ChatInfo mChatInfo;
    /**
     * A conversation-list entry rebuilt by each saveDataToLocalDB call, which then stores and
     * broadcasts it.
     */
    private ChatMessage mChatMessage;
    private ChatMsgAdapter mChatMsgAdapter;
    private XChatListView mChatListView;
    private String uuid = "";
    /**
     * Performs the actual send; every caller in this class treats a returned header with return
     * code "0" as success.
     */
    private ChatMsgSendService chatMsgSend;
    /**
     * Both file paths' upload success callbacks write the header of their send here and read it
     * right after to choose what 2 or 3.
     */
    private MSGHeader mMsgHeader;

    /**
     * The context must be an Activity, because the sender is built from it through a cast that
     * throws ClassCastException otherwise. It also replaces the static mContext for all instances.
     */
    public ChatMsgService(Context context, XChatListView chatListView, ChatMsgAdapter chatMsgAdapter) {
        mContext = context;
        mChatMsgAdapter = chatMsgAdapter;
        chatMsgSend = new ChatMsgSendServiceOfXmpp((Activity) context);
        mChatListView = chatListView;
    }

    /**
     * Sends a new text item, or a location item when isLocation is true, built from chatInfo. A
     * null item or empty content does nothing and posts nothing. The item is shown and stored with
     * send status 2 before any network check, so even a failed attempt leaves a visible, saved
     * row, and the handler message carries the item with status 1.
     */
    public void sendTextMsg(final ChatInfo chatInfo, boolean isLocation, final ChatMsgHandler mHandler) {
        // One Message and Bundle per call; whichever branch runs fills them and posts them once.
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        if (chatInfo != null && !StringUtil.isEmpty(chatInfo.getContent())) {
            // Creates the pending item with a fresh msgId; the same object is also stored in the
            // mChatInfo field.
            mChatInfo = addChatInfoItem(chatInfo, isLocation, 1, null);
            mChatMsgAdapter.updateNewDate(mChatInfo);
            // Scrolls to the new item's row, which the adapter locates by msgId.
            mChatListView.setSelection(mChatMsgAdapter.getSelection(mChatInfo.getMsgId()));
            // Saving comes before sending, so the row exists in the store with status 2 whatever
            // the network does.
            saveDataToLocalDB(mContext, mChatInfo);
            LogUtil.i(TAG, "msgId :" + mChatInfo.getMsgId());

            // No network: the item is marked failed at once and what 3 is posted with its msgId,
            // without any send attempt.
            if (!NetworkCheck.checkNetwork(mContext)) {
                ToastUtil.makeText(mContext, "网络不可用", false).show();
                mChatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", mChatInfo.getMsgId());
                bundle.putParcelable("chatInfo", mChatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else if (XmppService.getConnection() != null && XmppService.getConnection().isAuthenticated()) {
                // Only a non-null, authenticated connection gets a real send attempt. The sender
                // is called on a new thread, so this method returns before any result and the
                // handler is the only way the outcome reaches the caller.
                final ChatInfo mChatInfo = this.mChatInfo;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The thread uses a local copy of the item made by this call, so a
                            // later send that replaces the mChatInfo field does not change it.
                            final MSGHeader mMsgHeader = chatMsgSend.sendMsg(mChatInfo.getMsgId(), mChatInfo.getUserId(), mChatInfo.getOptStr(), mChatInfo
                                    .getRidsStr(), mChatInfo.getGidsStr(), mChatInfo.getContent(), String.valueOf(mChatInfo.getMediaType()));
                            bundle.putString("msgId", mChatInfo.getMsgId());
                            bundle.putSerializable("retMsh", mMsgHeader);
                            // Success needs a non-null header with return code "0"; a null header
                            // or any other code posts what 3 with the item at status 1.
                            if (mMsgHeader != null && "0".equals(mMsgHeader.getRtCode())) {
                                mChatInfo.setSendStatus(0);
                                msg.what = 2;
                                bundle.putParcelable("chatInfo", mChatInfo);
                            } else {
                                mChatInfo.setSendStatus(1);
                                msg.what = 3;
                                bundle.putParcelable("chatInfo", mChatInfo);
                            }
                        } catch (Exception e) {
                            // An exception from the sender also becomes a failure, so this thread
                            // always posts exactly one message.
                            e.printStackTrace();
                            mChatInfo.setSendStatus(1);
                            msg.what = 3;
                            bundle.putParcelable("chatInfo", mChatInfo);
                        }
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }).start();
            } else {
                // A null or unauthenticated connection is treated as a failure, the same way as
                // the no-network case but with a different toast.
                ToastUtil.makeText(mContext, "已与服务器中断连接", false).show();
                mChatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", mChatInfo.getMsgId());
                bundle.putParcelable("chatInfo", mChatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }

    }


    /**
     * Uploads file, then sends a message describing it, using the media type taken from chatInfo.
     * A null or missing file does nothing and posts nothing. As with text, the pending item is
     * shown and saved with status 2 first. The send happens only inside the uploader's success
     * callback, so the handler learns the outcome only after the upload has ended.
     */
    public void sendFileMsg(File file, ChatInfo chatInfo, final ChatMsgHandler mHandler) {
        // The uploader takes a list of parts; here it always holds just this one file.
        List<UploadParams> mFileParams = new ArrayList<>();
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        if (file != null && file.exists()) {
            // 上传回调用本次的消息（连发时字段mChatInfo已是下一条）
            final ChatInfo mChatInfo = addChatInfoItem(chatInfo, false, 2, file);
            mChatMsgAdapter.updateNewDate(mChatInfo);
            mChatListView.setSelection(mChatMsgAdapter.getSelection(mChatInfo.getMsgId()));
            saveDataToLocalDB(mContext, mChatInfo);
            LogUtil.i(TAG, "msgId :" + mChatInfo.getMsgId());

            // Same no-network failure as in sendTextMsg, raised before any upload starts.
            if (!NetworkCheck.checkNetwork(mContext)) {
                ToastUtil.makeText(mContext, "网络不可用", false).show();
                mChatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", mChatInfo.getMsgId());
                bundle.putParcelable("chatInfo", mChatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else if (XmppService.getConnection() != null && XmppService.getConnection().isAuthenticated()) {
                mFileParams.add(new UploadParams(file.getName(), file.getAbsolutePath()));
                // Uploads to StaticValue.UPLOAD_PATH tagged with this item's msgId; the callbacks
                // get that msgId back and use it to name the item.
                MultiPartUploader mUploader = new MultiPartUploader(StaticValue.UPLOAD_PATH, mChatInfo.getMsgId(), mChatInfo.getFInfo(),
                        mFileParams, null) {
                    @Override
                    public void onUploadProgress(int progress, String msgId) {
                        // Progress goes only to the adapter and the store is not touched. Adapter
                        // errors are logged and swallowed, so they do not propagate out of the
                        // callback.
                        LogUtil.i(TAG, "onUploadProgress... upload msgId: " + msgId + " upload realposition: " + getPositionByMsgId(msgId)
                                + " upload progress: " + progress);
                        try {
                            mChatMsgAdapter.setCurrentProgress(msgId, progress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onUploadFaild(String message, String msgId) {
                        // An upload failure shows the uploader's message as a toast and posts what
                        // 3 with the msgId the uploader reports.
                        LogUtil.i(TAG, "onUploadFaild... upload msgId: " + msgId + " upload realposition: " + getPositionByMsgId(msgId));
                        ToastUtil.makeText(mContext, message, false).show();
                        mChatInfo.setSendStatus(1);
                        msg.what = 3;
                        bundle.putString("msgId", msgId);
                        bundle.putParcelable("chatInfo", mChatInfo);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccessUpload(String message, final String msgId) {
                        LogUtil.i(TAG, "onSuccessUpload... upload msgId: " + msgId + " upload realposition: " + getPositionByMsgId(msgId));
                        String result = null;
                        String url = null;
                        JSONObject fileData = null;
                        try {
                            String urlOrig = new JSONObject(message).getString("url");
                            JSONObject jsonData = new JSONObject(urlOrig);
                            url = "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT();
                            url += jsonData.getString("src");
                            url += jsonData.getString("hashCode");
                            // Builds the content JSON by media type. Type 1 gets url, name and
                            // path and also sets the item's picture URL; type 2 adds the stored
                            // voice length and sets the voice URL; types 4 and 6 carry the file
                            // size instead and set no URL on the item.
                            switch (mChatInfo.getMediaType()) {
                                case 1:
                                    fileData = new JSONObject();
                                    fileData.put("url", url);
                                    fileData.put("name", file.getName());
                                    fileData.put("path", file.getAbsolutePath());
                                    mChatInfo.setPictureUrl(url);
                                    break;
                                case 2:
                                    fileData = new JSONObject();
                                    fileData.put("url", url);
                                    fileData.put("name", file.getName());
                                    fileData.put("path", file.getAbsolutePath());
                                    fileData.put("length", mChatInfo.getVoiceLen());
                                    mChatInfo.setVoiceUrl(url);
                                    break;
                                case 4:
                                    fileData = new JSONObject();
                                    fileData.put("url", url);
                                    fileData.put("name", file.getName());
                                    fileData.put("size", file.length());
                                    fileData.put("path", file.getAbsolutePath());
                                    break;
                                case 6:
                                    fileData = new JSONObject();
                                    fileData.put("url", url);
                                    fileData.put("name", file.getName());
                                    fileData.put("size", file.length());
                                    fileData.put("path", file.getAbsolutePath());
                                    break;
                                default:
                                    break;
                            }
                            result = fileData.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtil.i(TAG, "Result onSuccessUpload:" + result);
                        try {
                            // The content sent is the JSON built above, holding the server URL,
                            // rather than the local-path JSON that was saved earlier.
                            mMsgHeader = chatMsgSend.sendMsg(msgId, mChatInfo.getUserId(), mChatInfo.getOptStr(), mChatInfo.getRidsStr(), mChatInfo
                                    .getGidsStr(), result, String.valueOf(mChatInfo.getMediaType()));
                        } catch (Exception ex) {
                            // If the send throws, what 3 is posted and the callback returns, so
                            // the header checks below run only after the sender has returned.
                            ex.printStackTrace();
                            mChatInfo.setSendStatus(1);
                            msg.what = 3;
                            bundle.putString("msgId", msgId);
                            bundle.putParcelable("chatInfo", mChatInfo);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            return;
                        }
                        LogUtil.i(TAG, "mMsgHeader RtCode:" + mMsgHeader.getRtCode());
                        bundle.putString("msgId", msgId);
                        bundle.putSerializable("retMsh", mMsgHeader);
                        // With return code "0", the item's content becomes the sent JSON, so the
                        // handler sees the same content that went out; otherwise the item is
                        // marked failed with status 1 and posted with what 3.
                        if ("0".equals(mMsgHeader.getRtCode())) {
                            mChatInfo.setSendStatus(0);
                            mChatInfo.setContent(result);
                            msg.what = 2;
                            bundle.putParcelable("chatInfo", mChatInfo);
                        } else {
                            mChatInfo.setSendStatus(1);
                            msg.what = 3;
                            bundle.putParcelable("chatInfo", mChatInfo);
                        }
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                };
                // Starts the upload; every later result of this send comes through the callbacks
                // above.
                mUploader.exequte();
            } else {
                // A null or unauthenticated connection fails the send before any upload, as in
                // sendTextMsg.
                ToastUtil.makeText(mContext, "已与服务器中断连接", false).show();
                mChatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", mChatInfo.getMsgId());
                bundle.putParcelable("chatInfo", mChatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        }

    }

    /**
     * Sends an existing item again under its own msgId instead of building a new one. Unlike
     * sendTextMsg, it neither adds a row to the adapter nor saves to the store. It only changes
     * the item's media type and send status and reports through the handler in the same way.
     */
    public void reSendTextMsg(final ChatInfo chatInfo, boolean isLocation, final ChatMsgHandler mHandler) {
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        if (chatInfo != null && !StringUtil.isEmpty(chatInfo.getContent())) {
            // The media type is forced from isLocation, 3 for location and 0 otherwise, replacing
            // whatever the item had.
            if (isLocation) {
                chatInfo.setMediaType(3);
            } else {
                chatInfo.setMediaType(0);
            }
            // Status 2 marks the item as sending until a branch below sets it to 0 or 1.
            chatInfo.setSendStatus(2);
            if (!NetworkCheck.checkNetwork(mContext)) {
                ToastUtil.makeText(mContext, "网络不可用", false).show();
                chatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", chatInfo.getMsgId());
                bundle.putParcelable("chatInfo", chatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else if (XmppService.getConnection() != null && XmppService.getConnection().isAuthenticated()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reuses the item's msgId, so the handler message refers to the row
                            // that is already in the adapter.
                            final MSGHeader mMsgHeader = chatMsgSend.sendMsg(chatInfo.getMsgId(), chatInfo.getUserId(), chatInfo.getOptStr(), chatInfo
                                    .getRidsStr(), chatInfo.getGidsStr(), chatInfo.getContent(), String.valueOf(chatInfo.getMediaType()));
                            bundle.putString("msgId", chatInfo.getMsgId());
                            bundle.putSerializable("retMsh", mMsgHeader);
                            // The item goes into the bundle before the code check. The catch
                            // branch below adds nothing, so after an exception the bundle holds
                            // only what was put before it.
                            bundle.putParcelable("chatInfo", chatInfo);
                            if ("0".equals(mMsgHeader.getRtCode())) {
                                msg.what = 2;
                                chatInfo.setSendStatus(0);
                            } else {
                                msg.what = 3;
                                chatInfo.setSendStatus(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.what = 3;
                            chatInfo.setSendStatus(1);
                        }
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }).start();
            } else {
                ToastUtil.makeText(mContext, "已与服务器中断连接", false).show();
                chatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", chatInfo.getMsgId());
                bundle.putParcelable("chatInfo", chatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Uploads and sends an existing file item again under its own msgId. The file to upload comes
     * from the item: the picture or voice path for types 1 and 2, the stored file info for types 4
     * and 6. The network and connection checks and the send after upload match sendFileMsg, but
     * the content JSON is rebuilt from the item rather than from a File.
     */
    public void reSendFileMsg(final ChatInfo chatInfo, final ChatMsgHandler mHandler) {
        String name = null;
        String path = null;
        FileInfo fileInfo = null;
        List<UploadParams> mFileParams = new ArrayList<UploadParams>();
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        if (chatInfo != null) {
            // Marks the item as sending before the checks; each failure branch below sets it back
            // to 1, except the catch at the end.
            chatInfo.setSendStatus(2);
            if (!NetworkCheck.checkNetwork(mContext)) {
                ToastUtil.makeText(mContext, "网络不可用", false).show();
                chatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", chatInfo.getMsgId());
                bundle.putParcelable("chatInfo", chatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else if (XmppService.getConnection() != null && XmppService.getConnection().isAuthenticated()) {
                try {
                    // Picture and voice items get a new FileInfo built from their path, with the
                    // size read from disk. File and video items reuse the FileInfo stored on the
                    // item, so its name and path must already be set.
                    switch (chatInfo.getMediaType()) {
                        case 1:
                            name = FileUtils.getFileName(chatInfo.getPicturePath());
                            path = chatInfo.getPicturePath();
                            fileInfo = new FileInfo();
                            fileInfo.setName(name);
                            fileInfo.setSize(FileUtils.getFileSize(path));
                            fileInfo.setPath(path);
                            break;
                        case 2:
                            name = FileUtils.getFileName(chatInfo.getVoicePath());
                            path = chatInfo.getVoicePath();
                            fileInfo = new FileInfo();
                            fileInfo.setName(name);
                            fileInfo.setSize(FileUtils.getFileSize(path));
                            fileInfo.setPath(path);
                            break;
                        case 4:
                            name = chatInfo.getFInfo().getName();
                            path = chatInfo.getFInfo().getPath();
                            fileInfo = chatInfo.getFInfo();
                            break;
                        case 6:
                            name = chatInfo.getFInfo().getName();
                            path = chatInfo.getFInfo().getPath();
                            fileInfo = chatInfo.getFInfo();
                            break;
                        default:
                            break;
                    }
                    mFileParams.add(new UploadParams(name, path));

                    // Passes the item's msgId, so the callbacks report progress and results for
                    // the same row the first attempt created.
                    MultiPartUploader mUploader = new MultiPartUploader(StaticValue.UPLOAD_PATH, chatInfo.getMsgId(), fileInfo, mFileParams, null) {
                        @Override
                        public void onUploadProgress(int progress, String msgId) {
                            LogUtil.i(TAG, "onUploadProgress... upload msgId: " + msgId + " upload realposition: " + getPositionByMsgId
                                    (msgId) + " upload progress: " + progress);
                            try {
                                // Unlike sendFileMsg, progress is written straight into the
                                // adapter's item at the position found by msgId, marking it as
                                // sending again, and the list is redrawn. Any exception here is
                                // logged and dropped.
                                mChatMsgAdapter.getItem(getPositionByMsgId(msgId)).setSendStatus(2);
                                mChatMsgAdapter.getItem(getPositionByMsgId(msgId)).setFilePrg(progress);
                                mChatMsgAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onUploadFaild(String message, String msgId) {
                            // An upload failure shows the uploader's message and posts what 3 with
                            // the item at status 1.
                            ToastUtil.makeText(mContext, message, false).show();
                            LogUtil.i(TAG, "Result onUploadFaild:" + message);
                            chatInfo.setSendStatus(1);
                            msg.what = 3;
                            bundle.putString("msgId", msgId);
                            bundle.putParcelable("chatInfo", chatInfo);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }

                        // Builds the same content JSON as sendFileMsg, but the names, paths, sizes
                        // and voice length come from the stored item. Picture and voice URLs are
                        // not set on the item here.
                        @Override
                        public void onSuccessUpload(String message, final String msgId) {
                            String result = null;
                            JSONObject jsonData = null;
                            String url = null;
                            try {
                                // As in sendFileMsg, the url field is parsed as nested JSON and
                                // gets the file server prefix.
                                JSONObject urlData = new JSONObject(new JSONObject(message).getString("url"));
                                url = "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT();
                                url += urlData.getString("src");
                                url += urlData.getString("hashCode");
                                switch (chatInfo.getMediaType()) {
                                    case 1:
                                        jsonData = new JSONObject();
                                        jsonData.put("url", url);
                                        jsonData.put("name", FileUtils.getFileName(chatInfo.getPicturePath()));
                                        jsonData.put("path", chatInfo.getPicturePath());
                                        break;
                                    case 2:
                                        jsonData = new JSONObject();
                                        jsonData.put("url", url);
                                        jsonData.put("name", FileUtils.getFileName(chatInfo.getVoicePath()));
                                        jsonData.put("path", chatInfo.getVoicePath());
                                        jsonData.put("length", chatInfo.getVoiceLen());
                                        break;
                                    case 4:
                                        jsonData = new JSONObject();
                                        jsonData.put("url", url);
                                        jsonData.put("name", chatInfo.getFInfo().getName());
                                        jsonData.put("size", chatInfo.getFInfo().getSize());
                                        jsonData.put("path", chatInfo.getFInfo().getPath());
                                        break;
                                    case 6:
                                        jsonData = new JSONObject();
                                        jsonData.put("url", url);
                                        jsonData.put("name", chatInfo.getFInfo().getName());
                                        jsonData.put("size", chatInfo.getFInfo().getSize());
                                        jsonData.put("path", chatInfo.getFInfo().getPath());
                                        break;
                                    default:
                                        break;
                                }
                                result = jsonData.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtil.i(TAG, "Result onSuccessUpload:" + result);
                            try {
                                // Sends the rebuilt JSON under the upload's msgId; a throwing send
                                // posts what 3 and returns.
                                mMsgHeader = chatMsgSend.sendMsg(msgId, chatInfo.getUserId(), chatInfo.getOptStr(), chatInfo.getRidsStr(),
                                        chatInfo.getGidsStr(), result, String.valueOf(chatInfo.getMediaType()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                chatInfo.setSendStatus(1);
                                msg.what = 3;
                                bundle.putString("msgId", msgId);
                                bundle.putParcelable("chatInfo", chatInfo);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                                return;
                            }
                            LogUtil.i(TAG, "mMsgHeader RtCode:" + mMsgHeader.getRtCode());
                            bundle.putString("msgId", msgId);
                            bundle.putSerializable("retMsh", mMsgHeader);
                            // On code "0", the item's content is replaced by the sent JSON, as on
                            // the first send.
                            if ("0".equals(mMsgHeader.getRtCode())) {
                                msg.what = 2;
                                chatInfo.setSendStatus(0);
                                chatInfo.setContent(result);
                                bundle.putParcelable("chatInfo", chatInfo);
                            } else {
                                msg.what = 3;
                                chatInfo.setSendStatus(1);
                                bundle.putParcelable("chatInfo", chatInfo);
                            }
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    };
                    // Starts the upload; results arrive only through the callbacks above.
                    mUploader.exequte();

                } catch (Exception ex) {
                    // Any exception while preparing or starting the upload posts what 3 with the
                    // item; on this path the send status is left at 2 as set above.
                    ex.printStackTrace();
                    msg.what = 3;
                    bundle.putString("msgId", chatInfo.getMsgId());
                    bundle.putParcelable("chatInfo", chatInfo);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

            } else {
                // A null or unauthenticated connection fails before any upload.
                ToastUtil.makeText(mContext, "已与服务器中断连接", false).show();
                chatInfo.setSendStatus(1);
                msg.what = 3;
                bundle.putString("msgId", chatInfo.getMsgId());
                bundle.putParcelable("chatInfo", chatInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }


        }

    }

    /**
     * Writes a message row and the matching conversation-list entry for chatInfo, then broadcasts
     * the entry. For msgType 1 the peer is the group in gidsStr, looked up with kind 2; for
     * msgType 2 it is the user in ridsStr, looked up with kind 1. Other types leave the peer
     * fields unset. The store opened is the current user's from StaticData, through the static
     * mContext.
     */
    public void saveDataToLocalDB(Context context, ChatInfo chatInfo) {
        MessageInfo messInfo = new MessageInfo();
        mChatMessage = new ChatMessage();
        int msgType = chatInfo.getMsgType();
        int mediaType = chatInfo.getMediaType();
        // The conversation entry's time is the current wall-clock time in this format, separate
        // from the item's own date, which becomes the row's time tag.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = df.format(new Date());
        String head = null;
        String name = null;
        switch (msgType) {
            case 1:
                head = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getHeadById(chatInfo.getGidsStr(), 2);
                name = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getNameById(chatInfo.getGidsStr(), 2);
                messInfo.setGroupId(chatInfo.getGidsStr());
                messInfo.setUserId(StaticData.getInstance().getUserID());
                // toId is always the current user and fromId the group, whoever sent the message;
                // the update further down finds the entry by this fromId.
                mChatMessage.setToId(StaticData.getInstance().getUserID());
                mChatMessage.setFromId(chatInfo.getGidsStr());
                break;
            case 2:
                head = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getHeadById(chatInfo.getRidsStr(), 1);
                name = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getNameById(chatInfo.getRidsStr(), 1);
                // Here the row's user is the peer from ridsStr, and the group id is copied as
                // well.
                messInfo.setUserId(chatInfo.getRidsStr());
                messInfo.setGroupId(chatInfo.getGidsStr());
                mChatMessage.setToId(StaticData.getInstance().getUserID());
                mChatMessage.setFromId(chatInfo.getRidsStr());
                break;
            default:
                break;
        }

        // Content is stored per media type: 0 as plain text; 1 as JSON with the picture path; 2
        // with path and voice length; 3 as plain text; 4 and 6 with name, size and path.
        // getDataFromLocalDB reads back these same keys.
        switch (mediaType) {
            case 0:
                try {
                    messInfo.setContent(chatInfo.getContent());
                    mChatMessage.setContent(chatInfo.getContent());
                    LogUtil.i(TAG, "文字消息 :" + chatInfo.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("path", chatInfo.getPicturePath());
                    messInfo.setContent(jsonObj.toString());
                    mChatMessage.setContent(jsonObj.toString());
                    LogUtil.i(TAG, "图片消息 :" + jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("path", chatInfo.getVoicePath());
                    jsonObj.put("length", chatInfo.getVoiceLen());
                    messInfo.setContent(jsonObj.toString());
                    mChatMessage.setContent(jsonObj.toString());
                    LogUtil.i(TAG, "语音消息 :" + jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                try {
                    // For type 3 only the message row gets content; the conversation entry's
                    // content is not set.
                    messInfo.setContent(chatInfo.getContent());
                    LogUtil.i(TAG, "位置消息 :" + chatInfo.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("name", chatInfo.getFInfo().getName());
                    jsonObj.put("size", chatInfo.getFInfo().getSize());
                    jsonObj.put("path", chatInfo.getFInfo().getPath());
                    messInfo.setContent(jsonObj.toString());
                    // The time span column also holds the upload progress, as in updateDbProgress
                    // and updateDbPrg.
                    messInfo.setTimeSpan(chatInfo.getFilePrg());
                    messInfo.setContent(jsonObj.toString());
                    mChatMessage.setContent(jsonObj.toString());
                    LogUtil.i(TAG, "文件消息 :" + jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("name", chatInfo.getFInfo().getName());
                    jsonObj.put("size", chatInfo.getFInfo().getSize());
                    jsonObj.put("path", chatInfo.getFInfo().getPath());
                    messInfo.setContent(jsonObj.toString());
                    messInfo.setTimeSpan(chatInfo.getFilePrg());
                    messInfo.setContent(jsonObj.toString());
                    mChatMessage.setContent(jsonObj.toString());
                    LogUtil.i(TAG, "视频消息 :" + jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

        messInfo.setMsgId(chatInfo.getMsgId());
        messInfo.setMessageType(chatInfo.getMsgType());
        // Role type must be a numeric string, otherwise Integer.valueOf throws
        // NumberFormatException and nothing is saved.
        messInfo.setUserType(Integer.valueOf(StaticData.getInstance().getRoleType()));
        // The time tag comes from the item's own MsgDate string, which was set when the item was
        // built.
        messInfo.setTimeTag(chatInfo.getMsgDate().getDate());
        messInfo.setMediaType(mediaType);
        // At save time a new outgoing item has status 2, so a later update has to record the
        // outcome.
        messInfo.setSendSuccess(chatInfo.getSendStatus());
        messInfo.setDirectiom(chatInfo.getSendType());
        messInfo.setUnreadFlag(chatInfo.getRead());

        DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).addMessageInfo(messInfo);
        // 保存列表数据到本地

        mChatMessage.setName(name);
        mChatMessage.setHead(head);
        mChatMessage.setTime(time);
        mChatMessage.setMsgType(msgType);
        mChatMessage.setMediaType(mediaType);

        // 保存会话列表聊天记录
        ChatMessage cMessage = null;
        switch (msgType) {
            case 1:
                // Looks up an existing conversation entry for the group or peer id to decide
                // between update and insert.
                cMessage = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getChatMessageById(chatInfo.getGidsStr());

                break;
            case 2:
                cMessage = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getChatMessageById(chatInfo.getRidsStr());
                break;
            default:
                break;
        }

        // An existing entry with a non-empty fromId is updated in place. A missing entry, or one
        // whose fromId is empty, leads to a new entry being added.
        if (cMessage != null && !StringUtil.isEmpty(cMessage.getFromId())) {
            DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).updateChatMessage(mChatMessage, mChatMessage.getFromId());
        } else {
            DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).addChatMessage(mChatMessage);
        }
        // 发送广播告知数据更新
        mContext.sendBroadcast(new Intent("sso.chat.list.receive").putExtra("chatMessage", mChatMessage));

    }

    /**
     * Updates the stored row for the item's msgId with its current content and send status,
     * passing oldTime to the store along with them. Errors are logged and dropped, so callers get
     * no sign of failure.
     */
    public void upDataToLocalDB(Context context, ChatInfo chatInfo, String oldTime) {
        try {
            MessageInfo messInfo = new MessageInfo();
            messInfo.setMsgId(chatInfo.getMsgId());
            messInfo.setContent(chatInfo.getContent());
            messInfo.setSendSuccess(chatInfo.getSendStatus());
            DbUtil.getDatabase(context, StaticData.getInstance().getUserID()).updateMessageInfo(messInfo, oldTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the item's file progress in the time span field and marks the row as sending (status
     * 2); errors are logged and dropped.
     */
    public void updateDbProgress(Context context, ChatInfo chatInfo) {
        try {
            MessageInfo messInfo = new MessageInfo();
            messInfo.setMsgId(chatInfo.getMsgId());
            messInfo.setTimeSpan(chatInfo.getFilePrg());
            messInfo.setSendSuccess(2);
            DbUtil.getDatabase(context, StaticData.getInstance().getUserID()).updateProg(messInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the item's content and status to the store with unread flag 1. No msgId is set on the
     * MessageInfo handed to updateCnt.
     */
    public void updateDbContent(Context context, ChatInfo chatInfo) {
        try {
            MessageInfo messInfo = new MessageInfo();
            messInfo.setContent(chatInfo.getContent());
            messInfo.setSendSuccess(chatInfo.getSendStatus());
            messInfo.setUnreadFlag(1);
            DbUtil.getDatabase(context, StaticData.getInstance().getUserID()).updateCnt(messInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stored progress for msgId to 0 and sets its status to msgState, using the static
     * context.
     */
    public void updateDbPrg(String msgId, int msgState) {
        try {
            MessageInfo messInfo = new MessageInfo();
            messInfo.setMsgId(msgId);
            messInfo.setTimeSpan(0);
            messInfo.setSendSuccess(msgState);
            DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).updateProg(messInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores voice content as JSON with length, path and url, the keys getDataFromLocalDB reads
     * for media type 2. No msgId is set on the MessageInfo, and context chooses which database is
     * opened.
     */
    public void updateVoiceDownloadContent(Context context, int length, String url, String path) {

        try {
            MessageInfo messInfo = new MessageInfo();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("length", length);
            jsonObj.put("path", path);
            jsonObj.put("url", url);
            messInfo.setContent(jsonObj.toString());
            DbUtil.getDatabase(context, StaticData.getInstance().getUserID()).updateCnt(messInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites a conversation entry from chatInfo: name and head are looked up as in
     * saveDataToLocalDB, and the entry takes the item's content and media type, with its message
     * date as the time. The entry to update is chosen by chatInfo.getReceiveId(), not by the
     * fromId set here.
     */
    public void updateChatMessageContent(Context context, ChatInfo chatInfo) {
        ChatMessage chatMessage = new ChatMessage();
        String head = null;
        String name = null;
        int msgType = chatInfo.getMsgType();
        switch (msgType) {
            case 1:
                head = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getHeadById(chatInfo.getGidsStr(), 2);
                name = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getNameById(chatInfo.getGidsStr(), 2);
                chatMessage.setToId(StaticData.getInstance().getUserID());
                chatMessage.setFromId(chatInfo.getGidsStr());
                break;
            case 2:
                head = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getHeadById(chatInfo.getRidsStr(), 1);
                name = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getNameById(chatInfo.getRidsStr(), 1);
                // For msgType 2, both toId and fromId become the peer in ridsStr, unlike
                // saveDataToLocalDB, which puts the current user in toId.
                chatMessage.setToId(chatInfo.getRidsStr());
                chatMessage.setFromId(chatInfo.getRidsStr());
                break;
            default:
                break;
        }
        chatMessage.setName(name);
        chatMessage.setHead(head);
        chatMessage.setMsgType(chatInfo.getMsgType());
        chatMessage.setMediaType(chatInfo.getMediaType());
        chatMessage.setTime(chatInfo.getMsgDate().getDate());
        chatMessage.setContent(chatInfo.getContent());
        DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).updateChatMessage(chatMessage, chatInfo.getReceiveId());

    }

    /**
     * Loads stored rows for the chat given by chatInfo's id and msgType, turns them into display
     * items marked as history, and posts them with what 5 under "ChatInfoList". The rows are
     * walked from the last index to the first, so the posted list is in the reverse of the store's
     * order. An empty result still posts an empty list.
     */
    public void getDataFromLocalDB(Context context, int count, ChatInfo chatInfo, final ChatMsgHandler mHandler) {
        final List<ChatInfo> mChatLists = new ArrayList<>();
        final Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 5;
        List<MessageInfo> messageList = getDataByPage(context, chatInfo.getId(), chatInfo.getMsgType(), count);
        if (ListUtils.isEmpty(messageList)) {
            // The cast holds because mChatLists is created as an ArrayList above.
            bundle.putParcelableArrayList("ChatInfoList", (ArrayList<? extends Parcelable>) mChatLists);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            for (int j = messageList.size() - 1; j > -1; j--) {
                ChatInfo mChatInfo = new ChatInfo();
                MessageInfo messageInfo = null;

                try {
                    messageInfo = messageList.get(j);
                } catch (Exception e) {
                    // A failed get posts what 5 with null data and stops, dropping any items
                    // already built.
                    e.printStackTrace();
                    bundle = null;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    return;
                }
                if (messageInfo != null) {
                    // Group rows keep the group id. Direct rows hold the peer in userId, which is
                    // copied to both userId and ridsStr.
                    if (messageInfo.getMessageType() == 1) {
                        mChatInfo.setUserId(messageInfo.getUserId());
                        mChatInfo.setGidsStr(messageInfo.getGroupId());
                    }
                    if (messageInfo.getMessageType() == 2) {
                        mChatInfo.setUserId(messageInfo.getUserId());
                        mChatInfo.setRidsStr(messageInfo.getUserId());
                    }
                    mChatInfo.setMsgType(messageInfo.getMessageType());

                    mChatInfo.setMsgId(messageInfo.getMsgId());

                    try {
                        // Name and head come from the user table of the database opened for
                        // chatInfo's user. If this lookup throws, the item gets no name or head
                        // but is still added.
                        UserInfo userInfo = DbUtil.getDatabase(context, chatInfo.getUserId()).getUserInfoById(messageInfo
                                .getUserId());
                        if (userInfo != null) {
                            String name = userInfo.getRealName();
                            if (messageInfo.getMessageType() == 1) {
                                // 群聊中显示本班学生的姓名
                                String classId = DbUtil.getInstance().getGroupInfoById(messageInfo.getGroupId()).getClassId();
                                // Worked example: real name "P", classId "7", students A (class
                                // 7), B (class 9) and C (class 7). At i 0 the name still equals
                                // "P", so it is cleared and becomes "A "; B is skipped; at i 2, "A
                                // " no longer equals "P", so C is appended with no space, giving
                                // "A C". If the last matching student is not last in the list, a
                                // trailing space remains; with no match the name stays "P".
                                if (!StringUtil.isEmpty(classId) && !ListUtils.isEmpty(userInfo.getStudents())) {
                                    for (int i = 0; i < userInfo.getStudents().size(); i++) {
                                        if (classId.equals(userInfo.getStudents().get(i).getClsId())) {
                                            if (userInfo.getRealName().equals(name)) {
                                                name = "";
                                            }
                                            name = name + userInfo.getStudents().get(i).getRealName();
                                            if (i < userInfo.getStudents().size() - 1) {
                                                name = name + " ";
                                            }

                                        }

                                    }
                                }
                            }
                            mChatInfo.setName(name);
                            mChatInfo.setHead(!StringUtil.isEmpty(userInfo.getHeadUrl()) ? userInfo.getHeadUrl() : "");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int mediaType = messageInfo.getMediaType();
                    MsgDate msgDate = new MsgDate();
                    // The stored time tag becomes the item's date string.
                    msgDate.setMsgDate(String.valueOf(messageInfo.getTimeTag()));
                    mChatInfo.setMsgDate(msgDate);
                    mChatInfo.setRead(messageInfo.getUnreadFlag());
                    mChatInfo.setSendType(messageInfo.getDirectiom());
                    mChatInfo.setSendStatus(messageInfo.getSendSuccess());
                    mChatInfo.setMediaType(mediaType);
                    // Marked as history, unlike the items built by addChatInfoItem or showItem.
                    mChatInfo.setIsHistory(true);
                    mChatInfo.setMsgId(messageInfo.getMsgId());

                    try {
                        // Parsing mirrors what saveDataToLocalDB and the send paths write. Paths
                        // and URLs are taken only when present and non-empty, while voice length,
                        // file size and name are required. A missing required key or unparsable
                        // content throws and the item is left out, because the add below is inside
                        // the same try.
                        switch (mediaType) {
                            case 0:
                                LogUtil.i(TAG, "文字消息 :" + messageInfo.getContent());
                                mChatInfo.setContent(messageInfo.getContent());
                                break;
                            case 1:
                                LogUtil.i(TAG, "图片消息 :" + messageInfo.getContent());
                                JSONObject jsonObj = new JSONObject(messageInfo.getContent());
                                if (jsonObj.has("path") && !StringUtil.isEmpty(jsonObj.getString("path"))) {
                                    mChatInfo.setPicturePath(jsonObj.getString("path"));
                                }
                                if (jsonObj.has("url") && !StringUtil.isEmpty(jsonObj.getString("url"))) {
                                    mChatInfo.setPictureUrl(jsonObj.getString("url"));
                                }
                                break;
                            case 2:
                                LogUtil.i(TAG, "语音消息 :" + messageInfo.getContent());
                                JSONObject voiceJObject = new JSONObject(messageInfo.getContent());
                                if (voiceJObject.has("path") && !StringUtil.isEmpty(voiceJObject.getString("path"))) {
                                    mChatInfo.setVoicePath(voiceJObject.getString("path"));
                                }
                                if (voiceJObject.has("url") && !StringUtil.isEmpty(voiceJObject.getString("url"))) {
                                    mChatInfo.setVoiceUrl(voiceJObject.getString("url"));
                                }
                                mChatInfo.setVoiceLen(voiceJObject.getInt("length"));
                                break;
                            case 3:
                                LogUtil.i(TAG, "位置消息 :" + messageInfo.getContent());
                                mChatInfo.setContent(messageInfo.getContent());
                                break;
                            case 4:
                                LogUtil.i(TAG, "文件消息 :" + messageInfo.getContent());
                                JSONObject fileJObject = new JSONObject(messageInfo.getContent());
                                FileInfo fileInfo = new FileInfo();
                                if (fileJObject.has("path") && !StringUtil.isEmpty(fileJObject.getString("path"))) {
                                    fileInfo.setPath(fileJObject.getString("path"));
                                }
                                if (fileJObject.has("url") && !StringUtil.isEmpty(fileJObject.getString("url"))) {
                                    fileInfo.setUrl(fileJObject.getString("url"));
                                }
                                fileInfo.setSize(fileJObject.getLong("size"));
                                fileInfo.setName(fileJObject.getString("name"));
                                // Only file items get a type and icon, both derived from the
                                // name's format; video items get neither.
                                String fileType = FileUtils.getFileFormat(fileJObject.getString("name"));
                                Drawable drawable = FileUtil.getChatFileDrawable(mContext, fileJObject.getString("name"), fileType);
                                fileInfo.setIcon(drawable);
                                fileInfo.setType(fileType);
                                mChatInfo.setFInfo(fileInfo);
                                break;
                            case 6:
                                LogUtil.i(TAG, "视频消息 :" + messageInfo.getContent());
                                JSONObject videoJObject = new JSONObject(messageInfo.getContent());
                                FileInfo videoInfo = new FileInfo();
                                if (videoJObject.has("path") && !StringUtil.isEmpty(videoJObject.getString("path"))) {
                                    videoInfo.setPath(videoJObject.getString("path"));
                                }
                                if (videoJObject.has("url") && !StringUtil.isEmpty(videoJObject.getString("url"))) {
                                    videoInfo.setUrl(videoJObject.getString("url"));
                                }
                                videoInfo.setName(videoJObject.getString("name"));
                                videoInfo.setSize(videoJObject.getLong("size"));
                                mChatInfo.setFInfo(videoInfo);
                                break;
                            default:
                                break;
                        }
                        mChatLists.add(mChatInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Posts every item that parsed, in reverse row order.
            bundle.putParcelableArrayList("ChatInfoList", (ArrayList<? extends Parcelable>) mChatLists);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Passes id, msgType and count straight to the store's getMessageInfos and returns its list
     * unchanged. The method is static and opens the database from the context it is given.
     */
    public static List<MessageInfo> getDataByPage(Context context, String id, int msgType, int count) {
        List<MessageInfo> messageInfos = DbUtil.getDatabase(context, "").getMessageInfos(id, msgType, count);
        return messageInfos;

    }

    /**
     * Shows chatInfo as a new, unread, non-history item dated now and scrolls to the adapter's
     * last position. It neither saves nor sends anything.
     */
    public void showItem(ChatInfo chatInfo) {
        MsgDate msgDate = new MsgDate();
        msgDate.setMsgDate(CurrentDate.getCurrentDate() + " " + CurrentDate.getCurrentTime());
        chatInfo.setMsgDate(msgDate);
        chatInfo.setRead(0);
        chatInfo.setIsHistory(false);
        mChatMsgAdapter.updateNewDate(chatInfo);
        int position = mChatMsgAdapter.getCount() - 1;
        mChatListView.setSelection(position);
    }

    /**
     * Builds a fresh outgoing item from chatInfo, stores it in the mChatInfo field and returns it.
     * msgFlag 1 copies text content; msgFlag 2 describes file, which must be non-null for media
     * types 1, 2, 4 and 6; other flags copy no payload. Every item gets a new msgId, the peer's
     * name and head, status 2, send type 0, unread 0 and the current date.
     */
    public ChatInfo addChatInfoItem(ChatInfo chatInfo, boolean isLocation, int msgFlag, File file) {
        mChatInfo = new ChatInfo();
        String head = null;
        String name = null;
        int msgType = chatInfo.getMsgType();
        switch (msgType) {
            case 1:
                head = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getHeadById(chatInfo.getGidsStr(), 2);
                name = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getNameById(chatInfo.getGidsStr(), 2);
                break;
            case 2:
                head = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getHeadById(chatInfo.getRidsStr(), 1);
                name = DbUtil.getDatabase(mContext, StaticData.getInstance().getUserID()).getNameById(chatInfo.getRidsStr(), 1);
                break;
            default:
                break;
        }


        switch (msgFlag) {
            case 1:
                // The type chosen here is replaced further down by the caller's media type, so
                // chatInfo's media type decides the final value.
                if (isLocation) {
                    mChatInfo.setMediaType(3);
                } else {
                    mChatInfo.setMediaType(0);
                }
                mChatInfo.setContent(chatInfo.getContent());
                break;
            case 2:
                switch (chatInfo.getMediaType()) {
                    case 1:
                        // Picture items get a FileInfo with name and size but no path. The path is
                        // kept on the item as the picture path, which reSendFileMsg reads.
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setName(file.getName());
                        fileInfo.setSize(file.length());
                        mChatInfo.setFInfo(fileInfo);
                        mChatInfo.setPicturePath(file.getAbsolutePath());
                        break;
                    case 2:
                        FileInfo fInfo = new FileInfo();
                        fInfo.setName(file.getName());
                        fInfo.setSize(file.length());
                        fInfo.setPath(file.getAbsolutePath());
                        mChatInfo.setFInfo(fInfo);
                        mChatInfo.setVoicePath(file.getAbsolutePath());
                        // The voice length comes from the caller; it is not measured from the
                        // file.
                        mChatInfo.setVoiceLen(chatInfo.getVoiceLen());
                        break;
                    case 4:
                        FileInfo fileInfo2 = new FileInfo();
                        String fileType = FileUtil.getFileType(file);
                        Drawable drawable = FileUtil.getChatFileDrawable(mContext, file.getAbsolutePath(), fileType);
                        // The icon is set only when a drawable was found for the file's type.
                        if (drawable != null) {
                            fileInfo2.setIcon(drawable);
                        }
                        fileInfo2.setName(file.getName());
                        fileInfo2.setSize(file.length());
                        fileInfo2.setPath(file.getAbsolutePath());
                        fileInfo2.setType(fileType);
                        mChatInfo.setFInfo(fileInfo2);
                        break;
                    case 6:
                        FileInfo fileInfo1 = new FileInfo();
                        fileInfo1.setName(file.getName());
                        fileInfo1.setSize(file.length());
                        fileInfo1.setPath(file.getAbsolutePath());
                        mChatInfo.setFInfo(fileInfo1);
                        break;
                    default:
                        break;
                }
                // Progress starts at 0 for every file item.
                mChatInfo.setFilePrg(0);
                break;
            default:
                break;
        }
        // 去掉 UUID 中的连字符作为消息 ID
        String uuid = UUID.randomUUID().toString();
        // Example: "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123e4567e89b12d3a456426614174000", 32 hex digits.
        String msgId = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid
                .substring(24);
        mChatInfo.setMsgId(msgId);

        mChatInfo.setName(name);
        mChatInfo.setHead(head);

        mChatInfo.setMsgType(msgType);
        // Overrides the media type set in the msgFlag 1 branch with the caller's.
        mChatInfo.setMediaType(chatInfo.getMediaType());
        mChatInfo.setSendType(0);
        mChatInfo.setSendStatus(2);
        mChatInfo.setRead(0);
        mChatInfo.setIsHistory(false);
        mChatInfo.setIsResend(false);

        // Routing fields are copied as given; the send paths pass optStr, ridsStr and gidsStr from
        // this item to the sender.
        mChatInfo.setOptStr(chatInfo.getOptStr());
        mChatInfo.setRidsStr(chatInfo.getRidsStr());
        mChatInfo.setGidsStr(chatInfo.getGidsStr());
        MsgDate msgDate = new MsgDate();
        msgDate.setMsgDate(CurrentDate.getCurrentDate() + " " + CurrentDate.getCurrentTime());
        mChatInfo.setMsgDate(msgDate);
        return mChatInfo;

    }

    /**
     * Finds the adapter position of msgId by scanning every item. Without a break, the last
     * matching position wins. An empty msgId, an empty adapter or no match gives -1, and any
     * exception during the scan, such as an item with a null msgId, also gives -1.
     */
    private int getPositionByMsgId(String msgId) {
        int tagPosition = -1;
        int count = mChatMsgAdapter.getCount();
        if (StringUtil.isEmpty(msgId) || mChatMsgAdapter.getCount() <= 0) {
            return -1;
        }
        try {
            for (int i = 0; i < count; i++) {
                ChatInfo chatInfo = mChatMsgAdapter.getItem(i);
                if (chatInfo.getMsgId().equals(msgId)) {
                    tagPosition = i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return tagPosition;
    }

}
