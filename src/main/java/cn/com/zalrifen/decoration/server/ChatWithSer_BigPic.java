/*
 * Fetches one large chat picture over a TCP socket to the server address held in
 * MyApplication.user. getBigBitmap connects, sends a 0x10000003 request, reads a 12-byte reply
 * header and then a body of the length it gives, and parses that body into a result and the
 * picture bytes, which are written to a file under the app's files directory. All replies are read
 * into one receive buffer kept in a field, and the socket and streams are fields too, so calls on
 * one instance share them. Outcomes reach the listener as ShowPicBig with the file path or
 * getPicBigError, and the socket is closed on success and on failure.
 */
package cn.com.zalrifen.decoration.server;

import android.content.Context;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.tools.UtilsChat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChatWithSer_BigPic {
	String tag = "ChackWithSer_BigPic";
	private OnGetBigPicStatuChangeListener onGetBigPicStatuChangeListener;
	Socket getBigPic;
	DataOutputStream outstream_getPic; 	
	DataInputStream  instream_getPic;
	private String bigPicPath = null;
	/**
	 * 1024*1500 = 1,536,000 bytes; both the reply length and the picture length are bounded by
	 * this size.
	 */
	private byte[] mRecBuf_bigPic =new byte[1024*1500];
	private  Context context;
	
	
	public ChatWithSer_BigPic(Context context) {
		this.context = context;
	}

	/**
	 * 实现cmd：0X10000003， 请求大图片获取
	 * @param CRType 会话类型
	 * @param targetID 目标ID
	 * @param msgID 消息ID
	 */
	public void getBigBitmap(int CRType,int targetID,int msgID){
		//创建一个socket
		getBigPic = new Socket();
		try {
			User user = MyApplication.user;
			// A connect that fails or takes over 5 seconds throws IOException into the catch
			// below.
			getBigPic.connect(new InetSocketAddress(user.getCSIP(), user.getCSPort()),5*1000);//连接
			//获取流
			outstream_getPic = new DataOutputStream(getBigPic.getOutputStream());
			instream_getPic = new DataInputStream(getBigPic.getInputStream());
			//head
			byte[] head = UtilsChat.int2Byte(0x87654321);
			//Cmd
			byte[] cmd = UtilsChat.int2Byte(0x10000003);
			//CmdLen
			int commlen =0;
			//code
			byte[] code = "0".getBytes();//用户为0
			// codeLen is sent before code so the receiver knows how many code bytes follow.
			byte[] codeLen = UtilsChat.int2Byte(code.length);
			commlen = commlen + code.length +codeLen.length;
			
			//参加具体命令的信息
			byte[] CRTypebyte = UtilsChat.int2Byte(CRType);
			byte[] TargetIDbyte = UtilsChat.int2Byte(targetID);
			byte[] MsgIDbyte = UtilsChat.int2Byte(msgID); 
			byte[] UserID = UtilsChat.int2Byte(MyApplication.user.getUserID());
			// cmdLen counts every byte after itself: codeLen, code and the four command values;
			// head, cmd and cmdLen are not counted.
			commlen = commlen  +UserID.length+TargetIDbyte.length+CRTypebyte.length+MsgIDbyte.length;
			//commlen
			byte[] cmdLen = UtilsChat.int2Byte(commlen);
			byte[] all = UtilsChat.completeAllbyte(head,cmd,cmdLen,codeLen,code,CRTypebyte,TargetIDbyte,MsgIDbyte,UserID);
			//发送
			outstream_getPic.write(all);
			outstream_getPic.flush();
			UtilsChat.setByteToNull(head, cmd, cmdLen, codeLen, code, CRTypebyte,TargetIDbyte,UserID,MsgIDbyte);
			//接受命令回复
			if(recDate_getBigPic(12) < 0){
				throw new IOException("reply cut off");
			}
			int[] paserHead = paserHead_bigPic();
			if(paserHead != null){
				// paserHead_bigPic already returns null for any other cmd, so a non-null header
				// always passes this test.
				if(paserHead[0] == 0x20000003  ){
					if(recDate_getBigPic(paserHead[1]) < 0){
						throw new IOException("reply cut off");
					}
					paserBigPicDate(paserHead[1]);
					getBigPic_close();
				}
			}else{
				throw new IOException("wrong reply head");
			}
			
		} catch (IOException | BufferUnderflowException | IllegalArgumentException e) {//连接失败
			if(onGetBigPicStatuChangeListener != null){
				onGetBigPicStatuChangeListener.getPicBigError("IOException e");
			}
			e.printStackTrace();
			getBigPic_close();
		}
	}
	
	public interface OnGetBigPicStatuChangeListener{
		void ShowPicBig(String bigPicPath);
		void getPicBigError(String string);
		void showPicSmall(String smallPicPath);
	}
	
	
	/**
	 * Body layout: int result, int alertLen, alert bytes, then on result 200 an int MsgID, one
	 * type byte, an int MsgLen and MsgLen picture bytes, all ints in the device's native byte
	 * order.
	 */
	private void paserBigPicDate(int len) throws UnsupportedEncodingException {
		ByteBuffer bb = ByteBuffer.wrap(mRecBuf_bigPic,0,len);
		bb.position(0);
		bb.order(ByteOrder.nativeOrder());
		
		//Result
		int reslut = bb.getInt();
		//AlertLen
		int alertLen = bb.getInt();
		// An alert length below 0 or above 3072 bytes ends parsing with no callback at all.
		if(alertLen < 0 || alertLen > (1024 *3)) { // 3k limit
			return;
		}
		
		byte[] alert = new byte[alertLen];
		bb.get(alert,0,alertLen);
		//结果显示
		if(reslut != 200){//失败
			if(onGetBigPicStatuChangeListener != null){
				onGetBigPicStatuChangeListener.getPicBigError("result="+reslut);
			}
		}else{//成功//Msg
			int MsgID = bb.getInt();
			bb.get(); //Msg Type
			int MsgLen = bb.getInt();
			// MsgLen is checked against the buffer size, not against the bytes left in the body; a
			// larger claim throws BufferUnderflowException at the get below, which getBigBitmap
			// catches.
			if(MsgLen <= 0 || MsgLen > mRecBuf_bigPic.length) {
				if(onGetBigPicStatuChangeListener != null){
					onGetBigPicStatuChangeListener.getPicBigError("msgLen <= 0 || msgLen > mRecBuf_bigPic.length");
				}
				return;
			}
			byte[] Msg = new byte[MsgLen];
			bb.get(Msg,0,MsgLen);
			/*
 			* 将图片的二进制写入本地文件
			 */
			String path = putDate_toLocation(Msg,MsgID);
			// Stored even when writing failed, in which case the path is null and the listener
			// receives null.
			bigPicPath = path;
			if(onGetBigPicStatuChangeListener != null){
				onGetBigPicStatuChangeListener.ShowPicBig(path);
			}else{
				// Thrown after the file is written. getBigBitmap catches it and closes the socket;
				// the path stays readable through getBigPicPath.
				throw new IllegalArgumentException("没有设置图片获取成功的监听");
			}
			UtilsChat.setByteToNull(alert,Msg);
		}
	}
	
	public String getBigPicPath(){
		return bigPicPath;
	}
	
	/**
	 * 将图片数据存入本地文件 bigImage/[userid][msgID].jpg，返回文件路径，失败返回null。
	 */
	private String putDate_toLocation(byte[] date, int msgID) {
		File directory = new File(context.getFilesDir()+"/bigImage/");
		String path =null;
		if(!directory.exists()){
			// The mkdirs result is not checked; if it fails, createNewFile throws and the method
			// returns null.
			directory.mkdirs();
		}
		String picName = MyApplication.user.getUserID()+""+msgID;
		File fileName  = new  File(directory, picName+".jpg");
		if(!fileName.exists()){
			try {
				fileName.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return path;
			}
		}
		try {
			FileOutputStream fileOutputStream= new FileOutputStream(fileName);
			fileOutputStream.write(date, 0, date.length);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
		path = fileName.getAbsolutePath();
		return path;
	}

	/**
	 * 解析'获取大图'报文头，返回cmd和数据长度，不匹配时返回null
	 */
	private int[] paserHead_bigPic() {
		int[] cmdAndLen = new int[2];
		ByteBuffer bb = ByteBuffer.wrap(mRecBuf_bigPic,0,12);
		bb.position(0);
		bb.order(ByteOrder.nativeOrder());
		int  HEAD = bb.getInt();//head
		if(HEAD != 0x87654321){//head匹对。
			return null;
		}
		int  cmd = bb.getInt();//cmd
		if(cmd != 0x20000003){
			return null;
		}
		int  len = bb.getInt();//len
		// Keeps the body length within the buffer so the following read cannot overrun it.
		if(len < 0 || len > mRecBuf_bigPic.length){
			return null;
		}
		cmdAndLen[0] = cmd;cmdAndLen[1]= len;
		return cmdAndLen;
	}
	
	
	/**
	 * @param len 数据长度
	 */
	private int recDate_getBigPic(int len) {
		int readlen=0;
		int c=0;
		//获取流
		while(readlen < len){
			if(instream_getPic != null){
				try {
					c = instream_getPic.read(mRecBuf_bigPic, readlen, (len - readlen));
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
			if(c <= 0){//链接断开
				return -1;
			}else{
				readlen = readlen + c;
			}
		}
		return readlen;
	}
	/**
	 * 关闭getPic
	 */
	private void getBigPic_close() {
		// Only a connected socket is closed; a socket whose connect failed is left as it is.
		if (getBigPic != null && getBigPic.isConnected()) {
			try {
				getBigPic.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public void setOnGetBigPicStatuChangeListener(OnGetBigPicStatuChangeListener onGetBigPicStatuChangeListener) {
		this.onGetBigPicStatuChangeListener = onGetBigPicStatuChangeListener;
	}
}
