/*
 * Callback given the File of an APK to install.
 */
package cn.com.zalrifen.decoration.interfaces;

import java.io.File;

public interface UpdateIntallIterface {

	public void installApk(File apkPath);
}
