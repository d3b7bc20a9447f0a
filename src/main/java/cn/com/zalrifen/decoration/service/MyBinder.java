/*
 * Binder that the upload service returns to clients when they bind. It keeps the creating Service
 * and a completion listener, which the service reads from here when an upload starts.
 */
package cn.com.zalrifen.decoration.service;

import android.app.Service;
import android.os.Binder;

import cn.com.zalrifen.decoration.server.Upload;

public class MyBinder extends Binder {

	private Service service;

	/**
	 * Stays null until the setter runs, so an upload started before that gets a null listener.
	 */
	private Upload.OnVedioAllUploadCompleteLintener onVedioAllUploadCompleteLintener;

	public MyBinder(Service service) {
		this.service = service;

	}

	public Service getService() {
		return service;
	}

	public Upload.OnVedioAllUploadCompleteLintener getOnVedioAllUploadCompleteLintener() {
		return onVedioAllUploadCompleteLintener;
	}

	public void setOnVedioAllUploadCompleteLintener(
			Upload.OnVedioAllUploadCompleteLintener onVedioAllUploadCompleteLintener) {
		this.onVedioAllUploadCompleteLintener = onVedioAllUploadCompleteLintener;
	}

}
