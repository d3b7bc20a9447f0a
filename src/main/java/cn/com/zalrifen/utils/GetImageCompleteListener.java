package cn.com.zalrifen.utils;

/**
 * @description: 只有接收到图片消息后　就把这个接口暴露出去
 * 
 * 
 */ 
public interface GetImageCompleteListener {
	/**
	 * @param pic 图片的种类
	 * @param imagePath 本地路径
	 * @param index 下标
	 * @description 处理接受到图片的逻辑
	 */
	public void getImgaeComplete(Utils.TYPE_PIC pic, String imagePath,int index);
}
