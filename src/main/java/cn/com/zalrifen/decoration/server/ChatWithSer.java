/*
 * Keeps one TCP connection to the chat server whose address and port come from MyApplication.user.
 * It sends binary request frames and decodes the server's frames on a background thread. Every
 * frame, in both directions, is a 4-byte marker, a 4-byte command and a 4-byte payload length,
 * followed by the payload; decoded payloads go to whichever listener interfaces are registered.
 * createSocket opens the socket and starts the parse thread, mesLogin sends the login, and a
 * successful login reply starts a heartbeat thread that closes the connection when a heartbeat
 * goes unanswered. The connection flags and the single receive buffer mRecBuf are shared by the
 * caller's thread, the parse thread and the heartbeat thread, and reConn retries a failed
 * connection twice before giving up until its counter is reset.
 */
package cn.com.zalrifen.decoration.server;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.fragment.ChatConst;
import cn.com.zalrifen.decoration.tools.UtilsChat;
import cn.com.zalrifen.utils.ELog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * One instance owns at most one socket at a time: createSocket replaces socket and both streams,
 * and close tears them down and clears the flags that keep the parse and heartbeat loops running.
 */
public class ChatWithSer {
    private static String tag = "ChatWithSer";

    /**
     * HISTORY makes parseMsg report a rejected message length to onGetHistoryMsgStatuListener
     * before returning null; OTHER only returns null.
     */
    enum TYPE_MSG {
        HISTORY, OTHER
    }

    private Context context;
    private DataInputStream inStream;
    private OutputStream outStream;
    /**
     * Marker written at the start of every outgoing frame; paserHead expects the same value at the
     * start of every incoming frame.
     */
    private byte[] head = UtilsChat.int2Byte(0x87654321);
    /**
     * Stored by mesLogin so that reConn can log in again on a new socket; while it is still 0,
     * reConn reconnects without sending a login.
     */
    private int accountID;
    private Socket socket;

    public ChatWithSer(Context context) {
        this.context = context;
    }

    /**
     * Becomes true only after a login reply with result 200; close clears it, and so does
     * isSocketCon when a socket exists but is not connected.
     */
    private boolean isLogin = false;

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setHeart(boolean isHeart) {
        this.isHeart = isHeart;
    }

    /**
     * Loop condition of the heartbeat thread; set true on a successful login, false by close or by
     * a failed heartbeat write.
     */
    private boolean isHeart = false;

    /**
     * Loop condition of the parse thread; close sets it false, so that thread stops after the read
     * it is blocked in returns.
     */
    private boolean isParse = false;

    public void setParse(boolean isParse) {
        this.isParse = isParse;
    }

    public void setSerClose(boolean isSerClose) {
        this.isSerClose = isSerClose;
    }

    /**
     * Returns false when there is no socket; when a socket exists but is not connected, it also
     * clears the login flag before reporting false.
     */
    public boolean isSocketCon() {
        if (socket != null) {
            if (!socket.isConnected()) {
                setLogin(false);
            }
        }
        return socket != null ? socket.isConnected() : false;
    }

    /**
     * Does nothing unless the user has a non-empty chat server IP and a non-zero port. Every
     * failure goes to reConn, which may call back into this method, so the retry depth is bounded
     * only by the reConn counter.
     */
    public void createSocket() {
        try {
            if (!TextUtils.isEmpty(MyApplication.user.getCSIP()) && MyApplication.user.getCSPort() != 0) {
                socket = new Socket();
                // Blocks the calling thread for up to 20000 ms while connecting; a timeout arrives
                // as an IOException and triggers reConn.
                socket.connect(new InetSocketAddress(MyApplication.user.getCSIP(), MyApplication.user.getCSPort()), 20000);
                if (socket != null) {
                    outStream = socket.getOutputStream();
                    inStream = new DataInputStream(socket.getInputStream());
                    // isParse must already be true when the thread starts, otherwise its while
                    // loop would exit on the first check.
                    setParse(true);
                    Thread thread = new Thread(new parseAllMsg());
                    thread.start();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            reConn();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            reConn();
        } catch (IOException e) {
            reConn();
            e.printStackTrace();
        }
    }

    /**
     * Body of the parse thread. Each pass reads a 12-byte header into mRecBuf, validates it, then
     * reads exactly cmdLen payload bytes into the same buffer starting at offset 0, and dispatches
     * on the command. All listener callbacks made from here run on this thread.
     */
    private class parseAllMsg implements Runnable {
        @Override
        public void run() {
            while (isParse) {
                if (recDate(12) < 0) {//链接断开
                    break;
                }
                // When the header is rejected its payload length is unknown, so no payload is read
                // and the next 12 bytes from the stream are treated as a new header.
                int[] paserHead = paserHead();
                if (paserHead != null) {
                    int cmdLen = paserHead[1];
                    // With cmdLen 0 no payload is read; mRecBuf still holds the header, but every
                    // parser limits its buffer to cmdLen bytes, so it reads nothing from it.
                    if (cmdLen > 0 && recDate(cmdLen) < 0) {
                        break;
                    }
                    // Each parser wraps mRecBuf with its limit set to cmdLen, so a payload shorter
                    // than its fields throws BufferUnderflowException; that frame is dropped and
                    // the loop goes on with the next one.
                    try {
                        switch (paserHead[0]) {
                            case 0x20000001:
                                try {
                                    getChatRoomAllMsg(cmdLen);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 0x20000004:
                                ELog.i(tag, "收到心跳");
                                // A heartbeat reply clears the pending flag set by the heartbeat
                                // thread, restarts the reconnect count from zero and marks the
                                // server as reachable again.
                                setNoRecHead(false);
                                reConn = 0;
                                setSerClose(false);
                                break;
                            case 0x20000007://提示广播
                                ELog.i(tag, "提示广播");
                                try {
                                    parseAlertCost(cmdLen);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 0x20000008://新用户加入广播
                                parseCostOfNewUserJoin(cmdLen);
                                break;
                            case 0x20000009://其他用户跳出聊天室
                                parseUserExitChatRoom(cmdLen);
                                break;

                            case 0x20000018:
                                paresDate_leaveChatRom(cmdLen);
                                break;
                            // Only a reply with result 200 and a readable alert returns 0 here;
                            // only then does the heartbeat thread start.
                            case ChatConst.CS_REPLAYLOGIN_CLIENT:
                                try {
                                    if (parseDataOflogin(cmdLen) == 0) {
                                        setHeart(true);
                                        setLogin(true);
                                        heard();//开始发送心跳线程
                                    }
                                } catch (UnsupportedEncodingException e2) {
                                    e2.printStackTrace();
                                }
                                break;
                            case ChatConst.CS_REPLAYGEIINTOCHATROOM_CLIENT:
                                try {
                                    parseData_getIntoChatRoom(cmdLen);
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                                break;
                            case ChatConst.CS_REPLAYHISTORYMESSAGE_CLIENT:
                                try {
                                    // Both history replies share one decoder; the command value is
                                    // passed along because it decides the order in which messages
                                    // are delivered and which duplicates are dropped.
                                    parseHistoryMsg(cmdLen, ChatConst.CS_REPLAYHISTORYMESSAGE_CLIENT);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 0x20000016:
                                try {
                                    parseHistoryMsg(cmdLen, 0x20000016);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ChatConst.CS_REPLAYSENDMESSAGE_CLIENT:
                                ELog.i(tag, "发\ufffd?消息");
                                try {
                                    parseDataOfres(cmdLen);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ChatConst.CLIENT_COSTMESSAGE://消息广播
                                ELog.i(tag, "消息广播");
                                try {
                                    parseMsgCost(cmdLen);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 0x20000011://用户修改昵称
                                ELog.i(tag, "通知用户修改名字");
                                try {
                                    parseUserChangeName(cmdLen);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 0x20000010:
                                parseUserChangeHead(cmdLen);
                                break;
                            case ChatConst.CS_REPLAYGETLASTMSG_CLIENT:
                                try {
                                    parseData_getLastMeaasgeList(cmdLen);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Unknown commands are ignored, but their payload has already been
                            // read, so the stream stays aligned on frame boundaries.
                            default:
                                break;
                        }
                    } catch (BufferUnderflowException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Set true by close and false by each heartbeat reply; reConn reports onReconnectError only
     * while it is true.
     */
    private boolean isSerClose = false;

    public boolean isSerClose() {
        return isSerClose;
    }

    /**
     * Counts reconnect attempts since the last heartbeat reply or resetReConn call.
     */
    private int reConn = 0;
    private boolean isConnMore = true;

    /**
     * Calls 1 and 2 reconnect and log in again; call 3 sets isConnMore false and stops. For
     * example, three failed connects in a row end with reConn = 3 and, if the server was marked
     * closed, one onReconnectError callback.
     */
    private void reConn() {
        try {
            reConn++;
            if (reConn >= 3) {
                isConnMore = false;
            } else {
                isConnMore = true;
            }
            ELog.i(tag, "正在充连。\ufffd?。\ufffd?");
            ELog.i(tag, "isConnMore:" + isConnMore);
            ELog.i(tag, "reConn:" + reConn);
            if (isConnMore == false) {
                if (isSerClose && onConnectChatServerLinstener != null) {
                    onConnectChatServerLinstener.onReconnectError();
                }
                return;
            } else {
                // If this connect fails, createSocket calls reConn again, which increments the
                // counter; this is what ends a chain of failures after three attempts.
                createSocket();
                if (accountID != 0) {//a first connect is logged in by its caller
                    logIn(accountID);
                }
                // Sets the parse flag again even when createSocket did not connect; the parse
                // thread is only started by createSocket itself.
                setParse(true);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a header-only frame of 12 bytes with payload length 0.
     */
    public void getRecrent() {
        byte[] cmd = UtilsChat.int2Byte(0x10000017);
        byte[] cmdL = UtilsChat.int2Byte(0);
        if (outStream != null) {
            try {
                outStream.write(UtilsChat.completeAllbyte(head, cmd,
                        cmdL));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a request of type, flag byte, int, flag byte and int. startGetLastMsg fires before
     * the connection check, so a caller without a stream gets startGetLastMsg followed by
     * getLastMsgError. The reply is handled on the parse thread by parseData_getLastMeaasgeList.
     */
    public void getLastMeaasgeList(int type, boolean enableUseUserData, int PriUserData, boolean EnalbeCRUserData, int CRUserData) {
        if (onGetLastMessageListener != null) {
            onGetLastMessageListener.startGetLastMsg();
        }

        byte[] cmdB = UtilsChat.int2Byte(ChatConst.CLIENT_GETLASTMSG_CS);
        byte[] typeB = UtilsChat.int2Byte(type);
        byte[] enableUseUserDataB = new byte[1];
        // Each boolean is sent as a single byte: 1 for true, 0 for false.
        enableUseUserDataB[0] = enableUseUserData ? (byte) 1 : (byte) 0;
        byte[] PriUserDataB = UtilsChat.int2Byte(PriUserData);
        byte[] EnalbeCRUserDataB = new byte[1];
        EnalbeCRUserDataB[0] = EnalbeCRUserData ? (byte) 1 : (byte) 0;
        byte[] CRUserDataB = UtilsChat.int2Byte(CRUserData);
        // Payload length is 4 + 1 + 4 + 1 + 4 = 14 bytes.
        byte[] cmdL = UtilsChat.int2Byte(typeB.length + 1 + PriUserDataB.length + 1 + CRUserDataB.length);
        if (outStream == null) {
            if (onGetLastMessageListener != null) {
                onGetLastMessageListener.getLastMsgError(this, "not connected");
            }
            return;
        }
        try {
            // The order of the arrays passed here is the wire order and must match the cmdL
            // computed above.
            outStream.write(UtilsChat.completeAllbyte(head, cmdB, cmdL, typeB, enableUseUserDataB, PriUserDataB, EnalbeCRUserDataB, CRUserDataB));
            ELog.i("getLastMeaasgeList", "发\ufffd?。\ufffd?。getLastMeaasgeList");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply layout: result int, alert length and UTF-8 alert, then for any result other than 201
     * and 202 a message count followed by that many length-prefixed units.
     */
    private void parseData_getLastMeaasgeList(int cmdLen) throws UnsupportedEncodingException {
        ELog.i("getLastMeaasgeList", "接收。\ufffd?。getLastMeaasgeList");
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int result = buffer.getInt();
        int AlertLen = buffer.getInt();
        byte[] AlertByte = readBytes(buffer, AlertLen);
        String alertS = new String(AlertByte, "UTF-8");
        // Only 201 and 202 count as errors; every other result, not just 200, is decoded as a
        // message list.
        switch (result) {
            case 201:
            case 202:
                if (onGetLastMessageListener != null) {
                    onGetLastMessageListener.getLastMsgError(this, "ResultCode=" + result + "," + alertS);
                }
                break;
            default:
                int UnitLen;//每个单元的长度
                int CRType;//房间类型
                int TargetID;//对象ID
                int UserData;
                int totalSize;
                MsgOfChatRoom parseMsg;
                int messageCount = buffer.getInt();
                for (int i = 0; i < messageCount; i++) {
                    totalSize = 0;
                    // UnitLen covers the whole unit including its own 4 bytes; totalSize counts
                    // what has been parsed so that the rest of the unit can be skipped.
                    UnitLen = buffer.getInt();
                    totalSize += 4;
                    CRType = buffer.getInt();
                    totalSize += 4;
                    TargetID = buffer.getInt();
                    totalSize += 4;
                    //opt FollowingData:Chatting MessageBlock
                    parseMsg = parseMsg(TYPE_MSG.OTHER, buffer, 0);
                    // When parseMsg returns null, UserData and the tail of the unit are not
                    // consumed, so the following units are read from a shifted position.
                    if (parseMsg != null) {
                        totalSize += parseMsg.getTotalSize();
                        UserData = buffer.getInt();
                        totalSize += 4;
                        if (onGetLastMessageListener != null) {
                            onGetLastMessageListener.getOneLastMsg(parseMsg, CRType, TargetID, UserData);
                        }
                        // For example, UnitLen 64 with 4 + 4 + 4 header bytes, a 42-byte message
                        // and a 4-byte UserData gives totalSize 58, so 6 trailing bytes are
                        // skipped.
                        skipByte(buffer, (UnitLen - totalSize));
                    }

                }
                // endGetLastMsg fires after the loop whatever the count, including a count of 0.
                if (onGetLastMessageListener != null) {
                    onGetLastMessageListener.endGetLastMsg(this);
                }
                break;
        }


    }

    private OnGetLastMessageListener onGetLastMessageListener;

    public void setOnGetLastMessageListener(OnGetLastMessageListener onGetLastMessageListener) {
        this.onGetLastMessageListener = onGetLastMessageListener;
    }

    /**
     * Advances the position one byte at a time; a zero or negative count skips nothing, and
     * skipping past the limit throws BufferUnderflowException.
     */
    private void skipByte(ByteBuffer buffer, int skipNum) {
        for (int i = 0; i < skipNum; i++) {
            buffer.get();
        }
    }

    /**
     * Checks the length against what is left in the frame before allocating, so a negative or
     * oversized length from the server throws BufferUnderflowException instead of allocating a
     * large array.
     */
    private byte[] readBytes(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[len];
        buffer.get(bytes, 0, len);
        return bytes;
    }

    /**
     * Reply to getIntoChatRoom: result, alert, then for a non-error result a message ID, a list of
     * user units and a list of history units. endGetIntoChatRoom fires only on the non-error path.
     */
    public void parseData_getIntoChatRoom(int cmdLen) throws UnsupportedEncodingException {
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int userID;
        int resultCode = buffer.getInt();
        int AlertLen = buffer.getInt();
        byte[] AlertByte = readBytes(buffer, AlertLen);
        String alertS = new String(AlertByte, "UTF-8");
        // 201 to 204 are reported as errors, with the alert text appended directly after the code;
        // any other result is decoded as room contents.
        switch (resultCode) {
            case 201:
            case 202:
            case 203:
            case 204:
                if (onGetIntoChatRoomListener != null) {
                    onGetIntoChatRoomListener.errorGetIntoChatRoom("resultCode=" + resultCode + alertS);
                }
                break;
            default:
                int CRMsgID = buffer.getInt();
                int userCount = buffer.getInt();
                // Each user unit is walked field by field and then the remainder of its UnitLen is
                // skipped, so that the buffer reaches the history section that follows the user
                // list.
                for (int i = 0; i < userCount; i++) {
                    int UnitLen;
                    int totalSize = 0;
                    UnitLen = buffer.getInt();
                    totalSize += 4;
                    userID = buffer.getInt();
                    totalSize += 4;
                    int Category = buffer.getInt();
                    totalSize += 4;
                    int headID = buffer.getInt();
                    totalSize += 4;

                    int nickNameL = buffer.getInt();
                    totalSize += 4;
                    byte[] nickNameb = readBytes(buffer, nickNameL);
                    totalSize += nickNameb.length;
                    String nickName = new String(nickNameb, "UTF-8");
                    int isManager = buffer.get();
                    totalSize++;
                    // For example, UnitLen 30 with 16 fixed bytes, 4 length bytes, a 6-byte
                    // nickname and 1 manager byte gives totalSize 27, leaving 3 bytes to skip.
                    skipByte(buffer, (UnitLen - totalSize));
                }

                //读取历史信息
                int historyCount = buffer.getInt();
                for (int i = 0; i < historyCount; i++) {
                    int totalSize = 0;
                    int UnitLen = buffer.getInt();
                    totalSize += 4;
                    // History is parsed with command 0, so a rejected message length is reported
                    // to onGetHistoryMsgStatuListener with cmd 0.
                    MsgOfChatRoom parseMsg = parseMsg(TYPE_MSG.HISTORY, buffer, 0);
                    // A null message stops the history loop but still falls through to
                    // endGetIntoChatRoom.
                    if (parseMsg == null) {
                        break;
                    }
                    totalSize += parseMsg.getTotalSize();

                    int userData = buffer.getInt();
                    totalSize += 4;
                    // History units are delivered with isHistory false and each unit's own
                    // UserData value.
                    if (onChatRoomUserChangeBaseMsgListener != null) {
                        onChatRoomUserChangeBaseMsgListener.getNewMsg(parseMsg, false, userData);
                    }
                    skipByte(buffer, (UnitLen - totalSize));

                }
                if (onGetIntoChatRoomListener != null) {
                    onGetIntoChatRoomListener.endGetIntoChatRoom();
                }
                break;
        }


    }


    /**
     * Sends a header-only frame of 12 bytes; any exception, including one from a closed stream, is
     * only printed.
     */
    public void leaveChatRom() {
        byte[] cmd = UtilsChat.int2Byte(0x10000018);
        byte[] cmdL = UtilsChat.int2Byte(0);
        try {
            if (outStream != null) {
                outStream.write(UtilsChat.completeAllbyte(head, cmd,
                        cmdL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paresDate_leaveChatRom(int cmdLen) {

    }

    /**
     * Layout: one leading int that is read and ignored, then the user ID, then a length-prefixed
     * UTF-8 nickname.
     */
    private void parseUserChangeName(int cmdLen) throws UnsupportedEncodingException {
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int byte4 = buffer.getInt();
        int userID = buffer.getInt();
        int nickName_len = buffer.getInt();
        byte[] nickName_b = readBytes(buffer, nickName_len);
        String nickName = new String(nickName_b, "UTF-8");
        if (onChatRoomUserChangeBaseMsgListener != null) {
            onChatRoomUserChangeBaseMsgListener.ChangeName(userID, nickName);
        }
        UtilsChat.setByteToNull(nickName_b);
        UtilsChat.setStringNull(nickName);

    }

    /**
     * Layout: one leading int that is read and ignored, then the user ID and the new head ID.
     */
    private void parseUserChangeHead(int cmdLen) {
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int byte4 = buffer.getInt();
        int userID = buffer.getInt();
        int headID = buffer.getInt();
        ELog.i(getClass(), "headID=" + headID);
        if (onChatRoomUserChangeBaseMsgListener != null) {
            onChatRoomUserChangeBaseMsgListener.ChangeHead(userID, headID);
        }
    }


    /**
     * Layout: one leading int that is read and ignored, then the ID of the user who left.
     */
    private void parseUserExitChatRoom(int cmdLen) {//用户退出房间
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int byte4 = buffer.getInt();
        int userID = buffer.getInt();
        if (onChatRoomUserChangeBaseMsgListener != null) {
            onChatRoomUserChangeBaseMsgListener.UserOutRoom(userID);
        }

    }


    /**
     * Sends room type, target, last user-list ID, last message ID and UserData. It returns -1 only
     * when there is neither a stream nor a socket; a write failure is passed to
     * errorGetIntoChatRoom and the method still returns 0.
     */
    public int getIntoChatRoom(int CRType, int targetID, int lastUserListID, int lastMessageID, int UserData) {
        ELog.i("getIntoChatRoom", "CRType=" + CRType + ",targetID=" + targetID + ",UserData=" + UserData);
        if (onGetIntoChatRoomListener != null) {
            onGetIntoChatRoomListener.startGetIntoChatRoom(CRType, targetID);
        }
        byte[] cmd = UtilsChat.int2Byte(ChatConst.CLIENT_GEIINTOCHATROOM_CS);
        byte[] CRTypeByte = UtilsChat.int2Byte(CRType);
        byte[] targetByte = UtilsChat.int2Byte(targetID);
        byte[] lastUserID = UtilsChat.int2Byte(lastUserListID);
        byte[] lastMsgID = UtilsChat.int2Byte(lastMessageID);
        byte[] UserDataB = UtilsChat.int2Byte(UserData);
        // Five ints give a payload length of 20 bytes.
        int cmdLen = lastMsgID.length + lastUserID.length + CRTypeByte.length + targetByte.length + UserDataB.length;
        byte[] cmdLenB = UtilsChat.int2Byte(cmdLen);

        if (outStream == null) {
            if (socket != null) {
                try {
                    outStream = new DataOutputStream(socket.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return -1;
            }
        } else {
            try {

                // The order of the arrays here is the wire order and must match the fields counted
                // in cmdLen.
                outStream.write(UtilsChat.completeAllbyte(head, cmd, cmdLenB, CRTypeByte, targetByte, lastUserID, lastMsgID, UserDataB));
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                if (onGetIntoChatRoomListener != null) {
                    onGetIntoChatRoomListener.errorGetIntoChatRoom("IOException e=" + e.getMessage());
                }
            }
        }
        UtilsChat.setByteToNull(cmd, CRTypeByte, targetByte, lastMsgID, lastUserID);
        return 0;
    }


    /**
     * Receives start from getIntoChatRoom on the caller's thread, and error or end from the parse
     * thread for both room replies.
     */
    private OnGetIntoChatRoomListener onGetIntoChatRoomListener;

    public void setOnGetIntoChatRoomListener(OnGetIntoChatRoomListener onGetIntoChatRoomListener) {
        this.onGetIntoChatRoomListener = onGetIntoChatRoomListener;
    }

    /**
     * Sequence per request: startGetIntoChatRoom, then either errorGetIntoChatRoom or
     * endGetIntoChatRoom.
     */
    public interface OnGetIntoChatRoomListener {
        void startGetIntoChatRoom(int CRType, int targetID);

        void errorGetIntoChatRoom(String ResultCode);

        void endGetIntoChatRoom();
    }

    /**
     * Sequence per request: startGetLastMsg, then either getLastMsgError or one getOneLastMsg per
     * unit followed by endGetLastMsg.
     */
    public interface OnGetLastMessageListener {
        void startGetLastMsg();

        void getLastMsgError(ChatWithSer chatWithSer, String alertMsg);

        void getOneLastMsg(MsgOfChatRoom msgOfChatRoom, int CRType, int TargetID, int UserData);

        void endGetLastMsg(ChatWithSer chatWithSer);
    }

    /**
     * 聊天室基本信息改变监听：昵称更改、头像更改、新消息、用户进入、用户退出
     */
    public interface OnChatRoomUserChangeBaseMsgListener {
        /**
         * Called with the result, alert, msgId and seq read from the server's reply to a send.
         */
        void sendNewMsgResult(int resultCode, String alert, int msgID, int seq);

        void ChangeHead(int userID, int headID);

        void ChangeName(int userID, String newName);

        void getNewMsg(MsgOfChatRoom msgOfChatRoom, boolean isHistory, int UserData);

        void getNewUser(UserOfChatRoom cus);

        void UserOutRoom(int userID);
    }

    /**
     * Shared target for name, head, user join, user exit, send results and every kind of incoming
     * message, including history.
     */
    private OnChatRoomUserChangeBaseMsgListener onChatRoomUserChangeBaseMsgListener;

    public void setOnChatRoomUserChangeBaseMsgListener(OnChatRoomUserChangeBaseMsgListener onChatRoomUserChangeBaseMsgListener) {
        this.onChatRoomUserChangeBaseMsgListener = onChatRoomUserChangeBaseMsgListener;
    }


    /**
     * Reads exactly len bytes into mRecBuf starting at offset 0, looping because a single read may
     * return fewer bytes. For example, len 12 served as 5 then 7 bytes returns 12. It returns -1
     * at end of stream and -2 on an IOException.
     */
    private int recDate(int len) {
        int recHaveReadLen = 0;
        int c = 0;
        while (recHaveReadLen < len) {
            if (inStream != null) {
                try {
                    // Each read continues at recHaveReadLen and asks only for the bytes still
                    // missing, so a partial read never overwrites bytes already received.
                    c = inStream.read(mRecBuf, recHaveReadLen, len - recHaveReadLen);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -2;
                }
            }
            if (c < 0) {
                recHaveReadLen = -1;
                break;
            }
            recHaveReadLen += c;
        }
        return recHaveReadLen;
    }

    private final int TIME_INTERVAL = 8000;
    /**
     * Sleep between heartbeats in milliseconds; an unanswered heartbeat is noticed on the
     * following tick, about 8 seconds after it was sent.
     */
    private final int TIME_CLOSE = 8000;


    /**
     * Reads the first 12 bytes of mRecBuf in native byte order as marker, command and payload
     * length, and returns {cmd, cmdLen}, or null when the marker differs, the command is 0 or
     * negative, or the length is out of range.
     */
    private int[] paserHead() {
        int[] cmdAndCmdLen = new int[2];
        int cmd = 0;
        int cmdLen = 0;
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, 12);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        if (buffer.getInt() != 0x87654321) {
            return null;
        }
        cmd = buffer.getInt();
        if (cmd <= 0) {
            return null;
        }
        cmdLen = buffer.getInt();
        // Bounding cmdLen by mRecBuf.length guarantees that recDate never writes past the end of
        // the receive buffer.
        if (cmdLen < 0 || cmdLen > mRecBuf.length) {
            return null;
        }
        cmdAndCmdLen[0] = cmd;
        cmdAndCmdLen[1] = cmdLen;
        return cmdAndCmdLen;
    }

    /**
     * Concatenates the three arrays in order; with three 4-byte arrays the result is the 12-byte
     * frame header.
     */
    private byte[] makeHead(byte[] head, byte[] cmd, byte[] cmdlen) {
        byte[] total = new byte[(head.length + cmd.length + cmdlen.length)];
        int j = 0;
        int i;
        for (i = 0; i < head.length; i++) {
            total[j] = head[i];
            j++;
        }
        for (i = 0; i < cmd.length; i++) {
            total[j] = cmd[i];
            j++;
        }
        for (i = 0; i < cmdlen.length; i++) {
            total[j] = cmdlen[i];
            j++;
        }
        return total;
    }


    /**
     * Reply to sendMes: result, alert length, alert, msgId and seq. Only an alert length from 0 to
     * 1024 leads to sendNewMsgResult; any other length reports nothing.
     */
    private void parseDataOfres(int cmdLen) throws UnsupportedEncodingException {
        int result;
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        result = buffer.getInt();
        ELog.i(tag, "result...sendMsg" + result);
        int alertLen = buffer.getInt();
        byte[] alertMsg;
        if (alertLen <= 1024 && alertLen >= 0) {
            alertMsg = new byte[alertLen];
            buffer.get(alertMsg, 0, alertLen);
            String alertMsgStr = new String(alertMsg, "UTF-8");
            int msgId = buffer.getInt();
            int seq = buffer.getInt();
            if (onChatRoomUserChangeBaseMsgListener != null) {
                onChatRoomUserChangeBaseMsgListener.sendNewMsgResult(result, alertMsgStr, msgId, seq);
            }
        }


    }

    /**
     * Asks for num messages starting at FirstMessageID. It returns -1 when there is no stream or
     * the write fails, and 0 once the frame has been written. The reply arrives as
     * CS_REPLAYHISTORYMESSAGE_CLIENT and is decoded by parseHistoryMsg.
     */
    public int getHistoryMsg(int FirstMessageID, int num, int userData) {
        int result = 0;
        byte[] cmd = UtilsChat.int2Byte(ChatConst.CLIENT_HISTORYMESSAGE_CS);
        byte[] firstIDB = UtilsChat.int2Byte(FirstMessageID);
        byte[] msgCount = UtilsChat.int2Byte(num);
        byte[] userDataB = UtilsChat.int2Byte(userData);
        // Three ints give a payload length of 12 bytes.
        byte[] cmdLen = UtilsChat.int2Byte(firstIDB.length + msgCount.length + userDataB.length);
        byte[] makeHead = makeHead(head, cmd, cmdLen);
        if (outStream != null) {
            try {
                outStream.write(UtilsChat.completeAllbyte(makeHead, firstIDB, msgCount, userDataB));
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
            }
        } else {
            result = -1;
        }


        return result;
    }

    /**
     * The close listener fires first, before any stream is closed, and it fires even when there is
     * no socket.
     */
    public void close() {
        if (onChatWithSerClose != null) {
            onChatWithSerClose.ChatSocketClose();
        }
        if (socket != null) {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs whether or not closing threw; it stops both loops by
                // clearing isParse and isHeart and marks the server as closed, so a later reConn
                // that gives up will report onReconnectError.
                setNoRecHead(false);
                isSerClose = true;
                isLogin = false;
                isConnMore = false;
                isHeart = false;
                isParse = false;
                socket = null;

            }
        }
        ELog.i("onPauseonPause", "close");
        ELog.i(tag, "socket..关闭");

    }

    /**
     * Lets reConn try again after three failures; without this or a heartbeat reply, every later
     * reConn call returns at once.
     */
    public void resetReConn() {
        ELog.i(tag, "reConn重置");
        reConn = 0;
        isConnMore = true;
    }


    /**
     * The two date strings are encoded with the platform default charset and sent back to back
     * with no separate length fields; for example, two 10-byte strings give a payload length of
     * 20.
     */
    public void getChatHistory(String beginDate, String endDate) {
        byte[] cmd = UtilsChat.int2Byte(0x10000016);
        byte[] begin = beginDate.getBytes();
        byte[] end = endDate.getBytes();
        byte[] cmdL = UtilsChat.int2Byte(begin.length + end.length);
        try {
            outStream.write(UtilsChat.completeAllbyte(head, cmd, cmdL, begin, end));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private final int MAX_SIZE = 3000;
    /**
     * Single receive buffer of 3,072,000 bytes. Every header and payload is read into it from
     * offset 0, so each frame must be fully parsed before the parse thread reads the next one.
     */
    private byte[] mRecBuf = new byte[3072 * 1000];
    /**
     * Upper bound in bytes for a text message in sendMes.
     */
    private final int MAX_MSGLEN = 3072;
    private OnChatWithSerClose onChatWithSerClose;
    private OnGetHistoryMsgStatuListener onGetHistoryMsgStatuListener;
    private OnConnectChatServerLinstener onConnectChatServerLinstener;

    public void setOnChatWithSerClose(OnChatWithSerClose onChatWithSerClose) {
        this.onChatWithSerClose = onChatWithSerClose;
    }

    public void setOnGetHistoryMsgStatuListener(OnGetHistoryMsgStatuListener onGetHistoryMsgStatuListener) {
        this.onGetHistoryMsgStatuListener = onGetHistoryMsgStatuListener;
    }

    /**
     * Registers the listener that receives the login result and the give-up notice from reConn.
     */
    public void setOnLoginChatServerLinstener(OnConnectChatServerLinstener onConnectChatServerLinstener) {
        this.onConnectChatServerLinstener = onConnectChatServerLinstener;
    }

    /**
     * getLoginResult is called from the parse thread for each login reply with a readable alert;
     * onReconnectError is called from reConn.
     */
    public interface OnConnectChatServerLinstener {
        void getLoginResult(int result, String alert);

        void onReconnectError();
    }


    /**
     * Starts a thread that sends a 12-byte heartbeat every TIME_CLOSE milliseconds while isHeart
     * is true. Every successful login reply starts one such thread.
     */
    private void heard() {
        new Thread() {
            public void run() {
                byte[] cmd = UtilsChat.int2Byte(0x10000004);
                byte[] cmdlen = UtilsChat.int2Byte(0);
                while (isHeart) {
                    try {

                        if (outStream != null || isLogin) {
                            // isNoRecHead is still true only if no heartbeat reply arrived since
                            // the previous send, so one unanswered heartbeat closes the
                            // connection.
                            if (isNoRecHead) {
                                close();
                            }
                            // marked before sending, so a quick reply is not taken for a missing one
                            setNoRecHead(true);
                            outStream.write(
                                    makeHead(head, cmd, cmdlen)
                            );
                            outStream.flush();
                        } else {
                            // Reached only when there is neither a stream nor a login; the
                            // reconnect then runs on this heartbeat thread.
                            reConn();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write stops both the heartbeat loop and the parse loop.
                        setHeart(false);
                        setParse(false);
                    }


                    try {
                        Thread.sleep(TIME_CLOSE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Set by the heartbeat thread before each send and cleared by the parse thread when a
     * heartbeat reply arrives; close also clears it.
     */
    private boolean isNoRecHead = false;

    private void setNoRecHead(boolean isNoRecHead) {
        ELog.i("setNoRecHead", "isNoRecHead=" + isNoRecHead);
        this.isNoRecHead = isNoRecHead;
    }

    /**
     * Reply decoded on the parse thread: result and alert, then the room contents only when the
     * result is 200; every other result goes to errorGetIntoChatRoom.
     */
    private void getChatRoomAllMsg(int cmdLen) throws UnsupportedEncodingException {
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int result = buffer.getInt();
        ELog.i(tag, "result....getChatRoom:" + result);
        int AlertLen = buffer.getInt();
        byte[] AlertByte = readBytes(buffer, AlertLen);
        String alerString = new String(AlertByte, "UTF-8");
        switch (result) {
            case 200:
                paresDate_ChatRoomMsg_login(buffer);
                break;
            default:
                if (onGetIntoChatRoomListener != null) {
                    onGetIntoChatRoomListener.errorGetIntoChatRoom("result=" + result + ",alerString=" + alerString);
                }
                break;
        }


    }


    /**
     * Unlike the other lists, these users and messages have no UnitLen prefix, so each entry is
     * read field by field with nothing to skip.
     */
    private void paresDate_ChatRoomMsg_login(ByteBuffer buffer) throws UnsupportedEncodingException {
        int lastMessageID = buffer.getInt();
        int userCount = buffer.getInt();
        for (int i = 0; i < userCount; i++) {
            UserOfChatRoom userOfChatRoom = new UserOfChatRoom();
            int userID = buffer.getInt();
            userOfChatRoom.setUserID(userID);
            int userType = buffer.getInt();
            userOfChatRoom.setUserType(userType);
            int headID = buffer.getInt();
            userOfChatRoom.setHeadID(headID);
            int nickNameLen = buffer.getInt();
            // A nickname length below 0 or above 10240 bytes ends the method at once, so neither
            // the message list nor endGetIntoChatRoom is reached.
            if (nickNameLen < 0 || nickNameLen > 10 * 1024) {
                return;
            }
            byte[] nickNickByte = new byte[nickNameLen];
            buffer.get(nickNickByte, 0, nickNameLen);
            String nickName = new String(nickNickByte, "UTF-8");
            userOfChatRoom.setNickName(nickName);
            byte isManager = buffer.get();
            // Only the byte value 1 marks a manager; any other value means not a manager.
            if (isManager == 1) {
                userOfChatRoom.setManager(true);
            } else {
                userOfChatRoom.setManager(false);
            }
            if (onChatRoomUserChangeBaseMsgListener != null) {
                onChatRoomUserChangeBaseMsgListener.getNewUser(userOfChatRoom);
            }
            ELog.i(getClass(), "从服务器获取用户列表");

        }

        //获取消息列表
        int msgCount = buffer.getInt();
        MsgOfChatRoom parseMsg;
        // A null message stops the loop; endGetIntoChatRoom still fires afterwards.
        for (int i = 0; i < msgCount; i++) {
            parseMsg = parseMsg(TYPE_MSG.OTHER, buffer, 0);
            if (parseMsg == null) {
                break;
            }
            if (onChatRoomUserChangeBaseMsgListener != null) {
                onChatRoomUserChangeBaseMsgListener.getNewMsg(parseMsg, false, 0);
            }

        }
        if (onGetIntoChatRoomListener != null) {
            onGetIntoChatRoomListener.endGetIntoChatRoom();
        }
    }


    /**
     * Payload is an int 0 followed by the account ID, giving a length of 8. When there is no
     * stream but a socket exists, a stream is created; a write failure goes to reConn.
     */
    private void logIn(int accountID) throws UnsupportedEncodingException {
        byte[] cmd = UtilsChat.int2Byte(ChatConst.CLIENT_LOGIN_CS);
        byte[] codeLen = UtilsChat.int2Byte(0);
        byte[] userID = UtilsChat.int2Byte(accountID);
        int cmdLen = codeLen.length + userID.length;
        byte[] cmdLenB = UtilsChat.int2Byte(cmdLen);
        if (outStream == null) {
            if (socket != null) {
                try {
                    outStream = new DataOutputStream(socket.getOutputStream());
                } catch (IOException e2) {
                    ELog.i(tag, "login异常");
                    e2.printStackTrace();
                }
            }
        } else {
            try {
                outStream.write(UtilsChat.completeAllbyte(head, cmd, cmdLenB, codeLen, userID));
                outStream.flush();
            } catch (IOException e1) {
                ELog.i(tag, "login异常");
                reConn();
                e1.printStackTrace();
            }
        }
    }

    /**
     * Remembers the account ID before sending, so a later reconnect can log in again without the
     * caller.
     */
    public void mesLogin(int AccountID) {
        this.accountID = AccountID;
        try {
            logIn(AccountID);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reports only the flag; it does not check the socket.
     */
    public boolean isLogin() {
        ELog.i(tag, "soc:" + socket);
        return isLogin;
    }

    /**
     * Returns 0 only for result 200 with an alert length from 0 to 1024, and -1 otherwise. The
     * login listener hears the result only when the alert length is in range.
     */
    private int parseDataOflogin(int cmdLen) throws UnsupportedEncodingException {
        int result = 0;

        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int loginResult = buffer.getInt();
        int AlertLen = buffer.getInt();
        if (AlertLen >= 0 && AlertLen <= 1024) {
            ELog.i(getClass(), "paserDataOflogin.......result=" + loginResult);
            byte[] alerbyte = new byte[AlertLen];
            buffer.get(alerbyte, 0, AlertLen);
            String alerString = new String(alerbyte, "UTF-8");
            if (onConnectChatServerLinstener != null)
                onConnectChatServerLinstener.getLoginResult(loginResult, alerString);
        } else {
            return -1;
        }
        switch (loginResult) {
            case 200:
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }


    /**
     * Writes the audio bytes to a new .spx file under the cache directory's voice folder and
     * returns its absolute path. The name combines the array's toString text with the current time
     * in milliseconds, so each call writes a fresh file.
     */
    private String voiceToLocation(byte[] msg, Context context) {
        File file = null;
        String path = context.getCacheDir().getPath() + "/voice/";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdir();
        }
        file = new File(directory, msg.toString() + System.currentTimeMillis() + ".spx");
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(msg);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Caches picture bytes under the cache directory's pic folder and returns the absolute path
     * whether or not the write succeeded.
     */
    public String picToLocation(int chatRoomID, int userID, int msgID, byte[] pic, Context context) {
        File file = null;
        String path = context.getCacheDir().getPath() + "/pic/";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The three IDs are joined without separators; for example, room 12, user 345 and message
        // 6 give 123456.gif.
        file = new File(directory, chatRoomID + "" + userID + "" + msgID + ".gif");
        // an already cached picture is kept as it is
        if (!file.exists()) {
            FileOutputStream out = null;
            try {
                file.createNewFile();
                out = new FileOutputStream(file);
                out.write(pic);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file.getAbsolutePath();
    }


    /**
     * Returns -1 for a text message over 3072 bytes, -2 when there is no stream or the write
     * fails, and 0 once the frame is written and flushed.
     */
    public int sendMes(byte type, byte[] msgContent, int seq, int UserData) throws UnsupportedEncodingException {
        ELog.i(getClass(), "sendMsg_msgType=" + type);
        byte[] cmd = UtilsChat.int2Byte(ChatConst.CLIENT_SENDMESSAGE_CS);
        byte[] msgCon = msgContent;
        byte[] ty = new byte[1];
        ty[0] = type;

        byte[] mesLen = UtilsChat.int2Byte(msgCon.length);
        byte[] seqByte = UtilsChat.int2Byte(seq);
        byte[] userDataB = UtilsChat.int2Byte(UserData);
        // Type 0 is the text type in parseMsg; only that type has a size limit here.
        if ((type == 0) && (msgCon.length > MAX_MSGLEN)) {
            return -1;
        }
        // For a 10-byte message the payload is 10 + 4 + 1 + 4 + 4 = 23 bytes.
        byte[] cmdLen = UtilsChat.int2Byte(msgCon.length + mesLen.length + 1 + seqByte.length + userDataB.length);
        try {
            if (outStream != null) {
                // Wire order is seq, type byte, content length, content, UserData, which differs
                // from the order of the terms in cmdLen; only the total has to match.
                outStream.write(UtilsChat.completeAllbyte(head, cmd, cmdLen,
                        seqByte, ty, mesLen, msgCon, userDataB));
                outStream.flush();
            } else {
                return -2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }


    /**
     * Broadcast of one new message: a room ID int, then a unit with UnitLen around a message
     * block. It is delivered as non-history with UserData 0.
     */
    private void parseMsgCost(int cmdLen) throws UnsupportedEncodingException {
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int CRID = buffer.getInt();
        int totalSize = 0;
        int UnitLen = buffer.getInt();
        totalSize += 4;
        MsgOfChatRoom msgOfChatRoom = parseMsg(TYPE_MSG.OTHER, buffer, 0);
        if (msgOfChatRoom == null) {
            return;
        }
        totalSize += msgOfChatRoom.getTotalSize();
        // Skips whatever the unit holds beyond the parsed message; a UnitLen equal to 4 plus the
        // message size skips nothing.
        skipByte(buffer, (UnitLen - totalSize));
        if (onChatRoomUserChangeBaseMsgListener != null) {
            onChatRoomUserChangeBaseMsgListener.getNewMsg(msgOfChatRoom, false, 0);
        }
    }


    /**
     * Layout: one leading int that is read and ignored, then user ID, user type, head ID and a
     * length-prefixed nickname.
     */
    private void parseCostOfNewUserJoin(int cmdLen) {
        String nickName;
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        int CRTypeSum = buffer.getInt();
        UserOfChatRoom userOfChatRoom = new UserOfChatRoom();
        int userID = buffer.getInt();
        userOfChatRoom.setUserID(userID);
        int useType = buffer.getInt();
        userOfChatRoom.setUserType(useType);
        int headID = buffer.getInt();
        userOfChatRoom.setHeadID(headID);
        int nickNameLen = buffer.getInt();
        byte[] nickNameB = readBytes(buffer, nickNameLen);
        // This nickname is decoded with the platform default charset, unlike the other nicknames,
        // which are decoded as UTF-8.
        nickName = new String(nickNameB, 0, nickNameLen);
        userOfChatRoom.setNickName(nickName);
        if (onChatRoomUserChangeBaseMsgListener != null) {
            onChatRoomUserChangeBaseMsgListener.getNewUser(userOfChatRoom);
        }
        UtilsChat.setByteToNull(nickNameB);
        UtilsChat.setStringNull(nickName);
    }


    /**
     * Layout: a 19-byte date string, a type byte and a length-prefixed UTF-8 text; the values are
     * only printed to standard output.
     */
    private void parseAlertCost(int cmdLen) throws UnsupportedEncodingException {
        byte[] date = new byte[19];
        byte[] type = new byte[1];
        ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
        buffer.position(0);
        buffer.order(ByteOrder.nativeOrder());
        buffer.get(date, 0, date.length);
        String dateStr = new String(date, "UTF-8");
        System.out.println("dateStr:" + dateStr);
        //Type
        buffer.get(type, 0, 1);
        System.out.println("type:" + type[0]);
        //Content
        int alertLen = buffer.getInt();
        byte[] alert = readBytes(buffer, alertLen);
        String alertStr = new String(alert, "UTF-8");
        System.out.println("alertStr:" + alertStr);
        UtilsChat.setByteToNull(date, type, alert);
        UtilsChat.setStringNull(alertStr);
    }


    /**
     * Reads one message block: a 19-byte UTF-8 time, user ID, message ID, type byte, content
     * length, then the content. Callers rely on getTotalSize() returning the bytes consumed here
     * (32 plus the content length) to skip the rest of their unit. Returns null when the content
     * length is rejected.
     */
    private MsgOfChatRoom parseMsg(TYPE_MSG typeMsg, ByteBuffer buffer, int cmd) throws UnsupportedEncodingException {
        byte[] msg;
        byte[] bMsg;
        byte[] bTime;
        MsgOfChatRoom msgOfComplete = new MsgOfChatRoom();
        // Every decoded message starts in state ARRIVE.
        msgOfComplete.setMsg_Statu(MsgOfChatRoom.Msg_Statu.ARRIVE);
        byte[] time = new byte[19];
        buffer.get(time, 0, time.length);
        String timeOfStr = new String(time, "UTF-8");
        msgOfComplete.setDate(timeOfStr);
        msgOfComplete.setTotalSize(19);
        int userID = buffer.getInt();
        msgOfComplete.setUserID(userID);
        msgOfComplete.setTotalSize(4);

        int msgID = buffer.getInt();
        msgOfComplete.setMsgID(msgID);
        msgOfComplete.setTotalSize(4);

        byte type = buffer.get();
        msgOfComplete.setChatType(type);
        msgOfComplete.setTotalSize(1);
        int mesLen = buffer.getInt();
        msgOfComplete.setTotalSize(4);
        ELog.d("parseMsg", "mesLen=" + mesLen);
        // Accepts 1 to 71680 bytes; a length of 0 is rejected like a negative one.
        if (!(mesLen > 0 && mesLen <= 70 * 1024)) {
            if ((typeMsg == TYPE_MSG.HISTORY) && (onGetHistoryMsgStatuListener != null)) {
                onGetHistoryMsgStatuListener.getHistoryError(cmd, "mesLen=" + mesLen);
            }
            return null;
        }

        msg = new byte[mesLen];
        msgOfComplete.setTotalSize(msg.length);
        buffer.get(msg, 0, mesLen);
        // Text and type 3 store the decoded string, pictures and voice store a local file path,
        // and any other type leaves the message text unset.
        switch (type) {
            case 0://消息为文字消息
                String msgStr = new String(msg, "UTF-8");
                msgOfComplete.setMsg(msgStr);
                break;
            case 1://消息为图片消息
                String path = picToLocation(MyApplication.user.getCSID(), userID, msgID, msg, context);
                msgOfComplete.setMsg(path);
                break;
            case 2://消息为语音消息
                bTime = new byte[4];
                // The first 4 bytes hold the duration and the rest is audio; for example, 104
                // content bytes give a 100-byte audio file.
                bMsg = new byte[msg.length - bTime.length];
                for (int j = 0; j < msg.length; j++) {
                    if (j < 4) {
                        bTime[j] = msg[j];
                    } else {
                        bMsg[j - 4] = msg[j];
                    }
                }
                int voiceTime = UtilsChat.byte2int(bTime);
                String pathVoice = voiceToLocation(bMsg, context);
                // The stored text is the file path, a question mark, then the duration converted
                // by UtilsChat.byte2int.
                msgOfComplete.setMsg(pathVoice + "?" + voiceTime);
                break;
            case 3:
                String msgVideoInfo = new String(msg, "UTF-8");
                msgOfComplete.setMsg(msgVideoInfo);
                ELog.i("MSG_TYPE_VEDIO", "msgVideoInfo=" + msgVideoInfo);
                break;
            default:
                break;
        }
        return msgOfComplete;
    }

    /**
     * Linear search of the user's stored messages for a matching message ID.
     */
    private boolean isHave(int msgID) {

        Vector<MsgOfChatRoom> msgList = MyApplication.user.getMsgOfChatRooms();
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i).getMsgID() == msgID) {
                return true;
            }
        }
        return false;
    }


    /**
     * Decodes both history replies. For CS_REPLAYHISTORYMESSAGE_CLIENT, messages already stored
     * for the user are dropped and each new one is inserted at the front; for the other command,
     * all are appended. Delivery then runs from the last element to the first, so arrival order A,
     * B, C is delivered as A, B, C for the first command and as C, B, A for the other.
     */
    private void parseHistoryMsg(int cmdLen, int cmd) throws UnsupportedEncodingException {//历史消息
        int UnitLen;
        int totalSize;
        MsgOfChatRoom msgOfComplete;//聊天消息封装类
        {
            ByteBuffer buffer = ByteBuffer.wrap(mRecBuf, 0, cmdLen);
            buffer.position(0);
            buffer.order(ByteOrder.nativeOrder());
            ELog.i(getClass(), "cmd=" + cmd);
            //result
            int result = buffer.getInt();
            switch (result) {
                case 200:
                    int alertLen = buffer.getInt();
                    byte[] alertMsg;
                    //AlertContent
                    if (alertLen >= 0 && alertLen <= 10240) {
                        alertMsg = new byte[alertLen];
                        buffer.get(alertMsg, 0, alertLen);
                        //HistoryMsgCount
                        int HistoryMsgCount = buffer.getInt();
                        ELog.i(tag, "HistoryMsgCount___get:" + HistoryMsgCount);
                        if (HistoryMsgCount != 0) {
                            Vector<MsgOfChatRoom> list_History = new Vector<MsgOfChatRoom>();
                            for (int i = 0; i < HistoryMsgCount; i++) {
                                //UnitLen
                                totalSize = 0;
                                UnitLen = buffer.getInt();
                                totalSize += 4;
                                //MsgOfComplete
                                msgOfComplete = parseMsg(TYPE_MSG.HISTORY, buffer, cmd);
                                // Returning here also skips delivery, so when one message is bad,
                                // none of the earlier messages in the reply are delivered.
                                if (msgOfComplete == null) {//parseMsg has reported the error
                                    return;
                                }
                                totalSize += msgOfComplete.getTotalSize();
                                skipByte(buffer, (UnitLen - totalSize));
                                if (cmd == ChatConst.CS_REPLAYHISTORYMESSAGE_CLIENT) {
                                    if (!isHave(msgOfComplete.getMsgID())) {
                                        list_History.add(0, msgOfComplete);
                                    }
                                } else {
                                    list_History.add(msgOfComplete);
                                }

                            }
                            // 1.发射历史信息
                            if (list_History != null && list_History.size() > 0) {
                                for (int i = list_History.size() - 1; i >= 0; i--) {
                                    if (onChatRoomUserChangeBaseMsgListener != null) {
                                        onChatRoomUserChangeBaseMsgListener.getNewMsg(list_History.get(i), true, 0);
                                    }

                                }
                            }
                            // 2.告诉接收方，完成历史信息接收
                            if (onGetHistoryMsgStatuListener != null) {
                                // The count reported is the number the server sent, including any
                                // messages dropped as duplicates.
                                onGetHistoryMsgStatuListener.getHistorySuccess(HistoryMsgCount);
                            }

                            // 3.清除垃圾
                            UtilsChat.setByteToNull(alertMsg);
                            ELog.e(tag, "完成历史数据接收");
                        } else {
                            // A reply with zero messages still counts as a success, with count 0.
                            if (onGetHistoryMsgStatuListener != null) {
                                onGetHistoryMsgStatuListener.getHistorySuccess(HistoryMsgCount);
                            }
                        }
                    } else {
                        if (onGetHistoryMsgStatuListener != null) {
                            onGetHistoryMsgStatuListener.getHistoryError(cmd, "alertLen=" + alertLen);
                        }
                    }
                    break;
                default:
                    // Any result other than 200 is reported with the command that carried it.
                    if (onGetHistoryMsgStatuListener != null) {
                        onGetHistoryMsgStatuListener.getHistoryError(cmd, "result=" + result);
                    }
                    break;
            }
        }
    }

    /**
     * Called once per close call, on whatever thread calls close, before any stream or socket is
     * closed.
     */
    public interface OnChatWithSerClose {
        void ChatSocketClose();
    }

    /**
     * getHistorySuccess fires once per decoded history reply; getHistoryError carries the reply
     * command, or 0 when the error came from the history inside a room-entry reply.
     */
    public interface OnGetHistoryMsgStatuListener {
        void getHistorySuccess(int historyCount);

        void getHistoryError(int cmd, String errorCode);
    }
}
