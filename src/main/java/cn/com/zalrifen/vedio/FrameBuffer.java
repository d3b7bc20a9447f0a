/*
 * Keeps a ring of three slots that passes decoded H.264 frames from the decode side to the render
 * side. The picture data lives in the native H264Decode buffer for playerPort, and each Java slot
 * only holds a prepare flag. decode fills the slot at decodeIndex and marks it prepared. render,
 * getYUVBuf and getYUVBufNew consume the slot at renderIndex and clear its flag. The
 * three-argument constructor sets up RGB output in mPixels, and the four-argument one sets up
 * separate Y, U and V planes. The native buffer is created in either constructor and freed by
 * Destory.
 */
package cn.com.zalrifen.vedio;

import cn.com.zalrifen.utils.ELog;

import com.ffmpeg.H264Decode;

/**
 * <p>Description: <p> 绑定一个多媒体数据通道用来解码，并且采用多缓冲和线程配合方式提高解码和渲染时效
 */
public class FrameBuffer  {
    /**
     * With three slots, decoding can run at most three frames ahead of rendering.
     */
    private static final int FRAME_SIZE = 3;//缓冲区大小
    private BufferData[] frames = new BufferData[FRAME_SIZE];
    private int decodeIndex = 0;
    private int renderIndex = 0;
    private int framesCount = 0;
    private int mWidth; //缓冲区宽
    private int mHeight; //缓冲区高
    private int[] mPixels; //缓冲区数据
    private byte[] yCompontent;
    private byte[] uCompontent;
    private byte[] vCompontent;

    public FrameBuffer(int playerPort, int width, int height) {
        mWidth = width;
        mHeight = height;
        // One entry per pixel, e.g. 640x480 gives 307200.
        int len = mWidth * mHeight;
        for (int i = 0; i < FRAME_SIZE; i++) {
            frames[i] = new BufferData(len);
		}
    	mPixels = new int[width * height];
    	//初始化YUV缓冲区
		ELog.w(getClass().getSimpleName(), "CreateYUVBuffer:" + playerPort);
		H264Decode.CreateYUVBuffer(playerPort, len);
    }
    
    
    
    public FrameBuffer(int playerPort, int width, int height, boolean flag) {
        mWidth = width;
        mHeight = height;
        int len = mWidth * mHeight;
        // This variant leaves mPixels null unless createPixelsData is called later.
        for (int i = 0; i < FRAME_SIZE; i++) {
            frames[i] = new BufferData(len);
		}
        
        yCompontent = new byte[len];
        // These are YUV 4:2:0 plane sizes, so each chroma plane is a quarter of luma, e.g. 307200
        // gives 76800.
        uCompontent = new byte[len/4];
        vCompontent = new byte[len/4];
    	//初始化YUV缓冲区
		H264Decode.CreateYUVBuffer(playerPort, len);
    }
    
	public void createPixelsData() {
		// Sized from the current mWidth and mHeight, which the first successful decode may have
		// changed.
		if (mPixels == null) {
			mPixels = new int[mWidth * mHeight];
		}
    }
    
    public void releasePixelsData() {
		mPixels = null;
    }
    
    static {
        //初始化C解码库
        H264Decode.Initialize(0);
    }

	public void Destory(int playerPort) {
		ELog.w(getClass().getSimpleName(), "FreeYUVBuffer:" + playerPort);
		H264Decode.FreeYUVBuffer(playerPort);
		// Resetting the count makes the next decode retry once on failure and read the stream size
		// again.
		framesCount = 0;
	}

	public int getWidth() {
    	return mWidth;
    }
    
    public int getHeight() {
    	return mHeight;
    }

	/**
	 * 
	 * @param playerPort
	 * @param data
	 * @param offset
	 * @param size
	 * @return
	 */
	public boolean decode(int playerPort, byte[] data, int offset, int size) {
		// A still-prepared slot has not been consumed yet, so the ring is full and the caller
		// keeps its data for later.
		if (decodeIndex < 0 || decodeIndex >= FRAME_SIZE || frames[decodeIndex].prepare)
			return false;

		int succes = H264Decode.DecodeOneFrameToYUV(playerPort, data, offset, size, decodeIndex);
		// Before the first decoded frame, a failed decode is retried once with the same data.
		if (framesCount == 0 && succes != 1) {
			succes = H264Decode.DecodeOneFrameToYUV(playerPort, data, offset, size, decodeIndex);
		}
		
		// 成功
		if (succes == 1) {
			framesCount++;
			// The size is read from the decoder only on the first success; mPixels and the planes
			// keep their constructor size.
			if (framesCount == 1) {
				mWidth = H264Decode.GetWidth(playerPort);
				mHeight = H264Decode.GetHeight(playerPort);
				ELog.i("VWH", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdmWidth=" + mWidth + ",mHeight=" + mHeight);
			}
			
			frames[decodeIndex].prepare = true;
			decodeIndex = (decodeIndex + 1) % FRAME_SIZE;
			return true;
		}
		// A failed decode also returns true, so false from decode means only that the ring is
		// full.
		return true;
	}

	/**
	 * 
	 * @param playerPort
	 * @return
	 */
	public boolean render(int playerPort) {
		if (renderIndex < 0 || renderIndex >= FRAME_SIZE || !frames[renderIndex].prepare)
			return false;

		// render yuv as rgb
		H264Decode.ConvertYUVToRGB(playerPort, mPixels, mWidth, mHeight, renderIndex);
		// Clearing the flag hands the slot back to decode.
		frames[renderIndex].prepare = false;
		renderIndex = (renderIndex + 1) % FRAME_SIZE;
		return true;
	}
    
    class BufferData {
    	
    	/**
    	 * True from a successful decode until the slot is consumed.
    	 */
    	private boolean prepare = false;
    	
    	BufferData(int size) {
    	}
    	
    }

    public boolean getYUVBuf(int playerPort) {

		if (renderIndex < 0 || renderIndex >= FRAME_SIZE || !frames[renderIndex].prepare) {
			return false;
		}
		
		// Copies the slot into the planes allocated by the four-argument constructor.
		H264Decode.GetYUVPixels(playerPort, renderIndex, yCompontent, uCompontent, vCompontent);
		frames[renderIndex].prepare = false;
		renderIndex = (renderIndex + 1) % FRAME_SIZE;
		return true;
    }
    
public boolean getYUVBufNew(int playerPort) { //应用于显示较慢的设备
        
        if(renderIndex < 0 || renderIndex >= FRAME_SIZE)
            return false;

        int tempIndex = -1; 
        // The loop walks over consecutive prepared slots and releases each older one. For example,
        // with slots 0 and 1 prepared and renderIndex 0, slot 0 is released, slot 1 is copied, and
        // renderIndex becomes 2.
        for(int i = 0 ; i < FRAME_SIZE && frames[this.renderIndex].prepare; i++){ //直接取最新的
            if(tempIndex >= 0){ //释放当前的
                frames[tempIndex].prepare = false;
            }
            tempIndex = this.renderIndex;
            this.renderIndex = (this.renderIndex + 1) % FRAME_SIZE;
        }
        // The slot at renderIndex was not prepared, so there is nothing new to show.
        if(tempIndex < 0){ //没有取得有效的数据
            return false;
        }
        
        H264Decode.GetYUVPixels(playerPort, tempIndex, yCompontent, uCompontent, vCompontent);
        frames[tempIndex].prepare = false;
        return true;
    }
    
    public int[] getPixelData() {
    	return mPixels;
    }
    
    public byte[] getyCompontent() {
        return yCompontent;
    }

    public byte[] getuCompontent() {
        return uCompontent;
    }
    
    
    public byte[] getvCompontent() {
        return vCompontent;
    }
}
