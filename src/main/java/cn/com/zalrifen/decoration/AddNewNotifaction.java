/*
 * A compose screen for a notice or a reply to a notice, with a title, text content with smileys,
 * and up to nine images. initView reads the Notice, group ID and requestCode from the launching
 * Intent, and setOnclick prefills the fields from that notice according to requestCode and wires
 * up the buttons. Images picked from the gallery or the camera come back through onActivityResult.
 * Each one is compressed into two files, added to postImages, and the grid is redrawn through
 * SET_IMAGE messages. Saving runs on a pool thread: it validates the input, builds a query URL,
 * uploads the new image files, parses the JSON reply and hands the resulting Notice back with
 * setResult.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.adapter.GridViewCreatNewPostAdapter;
import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.NoticeImages;
import cn.com.zalrifen.decoration.domain.OneNotice;
import cn.com.zalrifen.decoration.domain.PostImage;
import cn.com.zalrifen.decoration.domain.PostImage.TYPE_POSTIMAGE;
import cn.com.zalrifen.decoration.fragment.StoreNotifactionFragment;
import cn.com.zalrifen.decoration.interfaces.OnPopMenuClickListener;
import cn.com.zalrifen.decoration.server.SmileyParser;
import cn.com.zalrifen.decoration.tools.FacePopWindow;
import cn.com.zalrifen.decoration.tools.GetNetHttpByPost;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The adapter calls back into getWhichDelOrAdd when a grid cell is tapped, while the
 * OnPopMenuClickListener callback onclickPosition does nothing.
 */
public class AddNewNotifaction extends BaseActivity implements
		OnPopMenuClickListener<Object>,
		GridViewCreatNewPostAdapter.OnWhichClickListener {

	private ImageView iv_face_addnewnotifacation;
	private ImageView iv_getpic_creatnewpost;
	private ImageView iv_getphoto_creatnewpost;
	private GridView gd_addnewnotifacation;
	private TextView tv_save_add;
	private EditText et_title_add;
	private EditText et_content_add;
	/**
	 * The limit counts both images already on the server and newly picked ones, because postImages
	 * holds both kinds.
	 */
	private final int MAX_NUM_PICTURE = 9;
	private final int GETPIC_CAMERA = 1010;
	private final int GETPIC_PHOTO = 1011;
	/**
	 * Holds images in grid order, so adapter positions index directly into it. Server images have
	 * type POST, their image ID and no send path; newly picked images have type PIC, ID -1 and
	 * both a show path and a send path.
	 */
	private ArrayList<PostImage> postImages;
private int requestCode;
	private Notice notice;
	private String MemberGroupID;
	@Override
	public void childResume() {

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addnewnotifaction);
		notice = (Notice) getIntent().getSerializableExtra(
				Notice.class.getSimpleName());
		MemberGroupID = getIntent().getStringExtra("MemberGroupID");
		 // Without this extra the value is -1, which the save logic treats as creating a new
		 // notice.
		 requestCode = getIntent().getIntExtra("requestCode", -1);
		
		// Created here because setOnclick, the picker results and the delete callback all add to
		// or remove from it.
		postImages = new ArrayList<PostImage>();
	}

	@Override
	public void findID() {
		iv_face_addnewnotifacation = (ImageView) findViewById(R.id.iv_face_addnewnotifacation);
		iv_getpic_creatnewpost = (ImageView) findViewById(R.id.iv_getpic_creatnewpost);
		iv_getphoto_creatnewpost = (ImageView) findViewById(R.id.iv_getphoto_creatnewpost);
		gd_addnewnotifacation = (GridView) findViewById(R.id.gd_addnewnotifacation);
		tv_save_add = (TextView) findViewById(R.id.tv_save_add);
		et_title_add = (EditText) findViewById(R.id.et_title_add);
		et_content_add = (EditText) findViewById(R.id.et_content_add);
	}

	GridViewCreatNewPostAdapter adapter;
	StringBuffer buffer;
	@Override
	public void setOnclick() {
		// 设置九宫格图片的显示
		adapter = new GridViewCreatNewPostAdapter(instance,
				UtilsPic.getScreenWAH(instance)[0] / 5);
		gd_addnewnotifacation.setAdapter(adapter);
		adapter.setOnWhichClickListener(this);
		// Draws the grid while it is still empty; every later refresh comes through a SET_IMAGE
		// message handled by setImage.
		updateListView(adapter, postImages, instance);

		if (notice != null) {
			// NOTICE_EDIT fills both title and content, REPLAY_EDIT and REPLAY_REPLAY hide the
			// title, and every other code, NOTICE_REPLAY included, only hides the title.
			if ( requestCode==NotifactionDetailsActivity.NOTICE_EDIT) {
				et_title_add.setText(notice.getTitle());
				et_content_add.setText(SmileyParser.getInstance(instance)
						.strToSmiley(notice.getContent()));

				// 添加已有的图片
				if (notice.getImageCount() != 0) {
					for (int i = 0; i < notice.getImages().size(); i++) {

						// Existing images use their thumbnail URL as the show path and have no
						// send path. Type POST keeps them out of the upload, and deleting one
						// records its ID in hadRemove.
						postImages.add(new PostImage(notice.getImages().get(i)
								.getNoticeImageID(), notice.getImages().get(i)
								.getThumbUrlLocation(), null,
								TYPE_POSTIMAGE.POST));
						// One message is sent per image, so the grid is refreshed once for each
						// image added.
						EMessage.obtain(parentHandler, SET_IMAGE);
					}
				}
			} else if ( requestCode==NotifactionDetailsActivity.REPLAY_EDIT) {
				et_title_add.setVisibility(View.GONE);
				et_content_add.setText(SmileyParser.getInstance(instance)
						.strToSmiley(notice.getContent()));
				
				//添加已有的图片
				if(notice.getImageCount()!=0)
				{
					for(int i=0;i<notice.getImages().size();i++){
						postImages.add(new PostImage(notice.getImages().get(i)
								.getNoticeImageID(), notice.getImages().get(i)
								.getThumbUrlLocation(), null,
								TYPE_POSTIMAGE.POST));
						EMessage.obtain(parentHandler, SET_IMAGE);
					}
				}
			} else if ( requestCode==NotifactionDetailsActivity.REPLAY_REPLAY) {
				et_title_add.setVisibility(View.GONE);
				et_content_add.setText(SmileyParser.getInstance(instance)
						.strToSmiley("  // @"+notice.getMember().getName()+": "+notice.getContent()));
			} else{
				et_title_add.setVisibility(View.GONE);
			}

		}

		// Smiley codes are looked up by the position tapped in FacePopWindow, so this array's
		// order must match the popup's items.
		face = getResources().getStringArray(R.array.smiley_array);
		iv_face_addnewnotifacation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FacePopWindow facePopWindow = new FacePopWindow();
				facePopWindow.showPop(instance, v,
						new android.widget.AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The code is appended to the end of the text, not at the cursor.
								// The whole text is then re-parsed into smiley spans and the
								// cursor moved to the end.
								String newContent = et_content_add.getText().toString()
										+ face[position];
								CharSequence cs = SmileyParser.getInstance(
										AddNewNotifaction.this)
										.strToSmiley(newContent);
								et_content_add.setText(cs);
								et_content_add.setSelection(cs.length());
							}
						});
			}
		});

		// 保存
		tv_save_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This work runs off the UI thread, so every piece of feedback is posted to
				// parentHandler as a message.
				UtilsTheadPool.runThead(new Runnable() {

					@Override
					public void run() {
						String content = et_content_add.getText().toString()
								.trim();
						String title = et_title_add.getText().toString().trim();
						// =2需要判断标题

						// 判断输入是否为空
						if (requestCode == NotifactionDetailsActivity.NOTICE_EDIT
								|| requestCode == -1) {
							if (TextUtils.isEmpty(title)) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										"通知标题不允许为空.");
								return;
							}
							if (TextUtils.isEmpty(content)) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										"通知内容不允许为空.");
								return;
							}
						} else {
							if (TextUtils.isEmpty(content)) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										"回复的内容不允许为空.");
								return;
							}
						}
						String url = null;
						// With no notice passed in, the endpoint is always NoticeAdd whatever
						// requestCode holds.
						if (notice == null) {
							/*
							 * 新建一个帖子
							 */
							url = "NoticeAdd";
						} else {
							switch (requestCode) {
							case NotifactionDetailsActivity.NOTICE_REPLAY:
							case NotifactionDetailsActivity.REPLAY_REPLAY:
								url = "NoticeReviewAdd";
								break;
							case NotifactionDetailsActivity.NOTICE_EDIT:
								url = "NoticeEdit";
								break;
							case NotifactionDetailsActivity.REPLAY_EDIT:
								url = "NoticeReviewEdit";
								break;
							}
						}

						// 构造一个StringBuffer，用于存放拼接后的网络地址，并赋值服务器url
						StringBuffer buffer = new StringBuffer(
								UtilsCompleteNetUrl.completeUrl(
										cn.com.zalrifen.decoration.server.Const.HOSTIP_WS,
										new String[] { "NoticeApi", url },
										new String[] { "VerifyUsername",
												"VerifyPassword" },
										new String[] {
												MyApplication.user
														.getVerifyUsername(),
												MyApplication.user
														.getVerifyPassword() }));
						// In reply modes the title field is never filled, so an untouched reply
						// sends no Title parameter.
						if (!Utils.isEmpty(title)) {
							// The one-argument URLEncoder.encode uses the platform default
							// charset.
							buffer.append("&Title=").append(
									URLEncoder.encode(title));
						}
						if (!Utils.isEmpty(content)) {
							buffer.append("&Content=").append(
									URLEncoder.encode(content));
						}
						if (MemberGroupID != null) {
							buffer.append("&ItemID=").append(
									MemberGroupID);
						}
						if (notice != null) {
							// Replies send the ParentID taken from the Intent, while edits send
							// the ID of the notice being edited.
							if (requestCode == NotifactionDetailsActivity.NOTICE_REPLAY || requestCode == NotifactionDetailsActivity.REPLAY_REPLAY) {
								buffer.append("&ParentID="+getIntent().getStringExtra("ParentID"));
							} else{
								buffer.append("&NoticeID=");
								buffer.append(notice.getNoticeID());
							}
						}
						if (hadRemove != null) {
							// Each removed server image adds its own parameter, so IDs 5 and 8
							// give "&RemovedImageIDs=5&RemovedImageIDs=8".
							for (int i = 0; i < hadRemove.size(); i++) {
								buffer.append("&RemovedImageIDs=").append(
										hadRemove.get(i));
							}
						}
						EMessage.obtain(parentHandler, SHOW_PROGRESSBAR);

						// 上传的文件
						ArrayList<File> files = new ArrayList<File>();
						for (int i = 0; i < postImages.size(); i++) {
							// Only newly picked images are uploaded, using their full-quality send
							// file; server images are already stored.
							if (postImages.get(i).getPostimageType() != TYPE_POSTIMAGE.POST) {
								ELog.i("getPostimageType", postImages.get(i)
										.getToSend());
								files.add(new File(postImages.get(i)
										.getToSend()));
							}

						}
						// Posts the files to the built URL and returns the response text, which
						// Gson parses next.
						String info = GetNetHttpByPost.uploadFile(files,
								buffer.toString(), null, null);
						EMessage.obtain(parentHandler, HIDE_PROGRESS);
						Gson gson = new Gson();

						OneNotice oneNotice = gson.fromJson(info,
								OneNotice.class);
						// Gson returns null for an empty reply, and this case shows the handler's
						// default message.
						if (oneNotice == null) {
							EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
						} else {
							// 响应码有误
							if (oneNotice.getResultCode() != 200) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										oneNotice.getMessage());
								return;
							}

							Intent intent = new Intent();
							// This local variable shadows the notice field, so the returned object
							// is the server's notice, not the one passed in.
							Notice notice = oneNotice.getNotice();
							// 在通知中没有保存照片
							notice.setContent(content);

							if (notice.getImageCount() != 0) {
								// 存放图片连接
								ArrayList<NoticeImages> images = new ArrayList<NoticeImages>();
								// The image list is rebuilt from local show paths in grid order,
								// mixing existing thumbnail URLs and new local file paths.
								for (int i = 0; i < postImages.size(); i++) {

									images.add(new NoticeImages(postImages.get(
											i).getToShow()));

								}
								notice.setImages(images);
							}
							intent.putExtra(Notice.class.getSimpleName(),
									notice);
							// The caller sees its own request code, or ADD_NEW_NOTICE when a new
							// notice was created.
							setResult(requestCode == -1 ? StoreNotifactionFragment.ADD_NEW_NOTICE
									: requestCode,
									intent);
							EMessage.obtain(parentHandler, ALL_COMPLETE);
						}

					}
				});

			}
		});

		iv_getphoto_creatnewpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 拍照
				addPicByCamera();

			}
		});
		iv_getpic_creatnewpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 添加图片
				addPicByPhoto();

			}
		});

	}
String[] face;
	@Override
	public void onclickPosition(Object object, int position, int which) {
		
	}

	// 调用系统库添加新图片
	private void addPicByPhoto() {
		// Both ways of adding an image check the nine-image limit first; at the limit a message is
		// shown and no picker opens.
		if (isCanAddMore()) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, GETPIC_PHOTO);
		}

	}

	private boolean isCanAddMore() {
		// For example, 8 images give true and 9 give false.
		boolean canAdd = postImages.size() < MAX_NUM_PICTURE;
		if (!canAdd) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "最多允许添加9张图片");
		}
		return canAdd;
	}
	Uri cameraUri;
	// 调用系统库添加新图片
	@SuppressLint("SimpleDateFormat")
	private void addPicByCamera() {
		if (isCanAddMore()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			// This timestamp is only the title of the MediaStore row that the camera will write
			// into.
			String filename = format.format(new Date());
			
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filename);
			// Inserts an empty MediaStore image entry for the camera to fill. The Uri is kept in a
			// field because the camera result often carries no data.
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, GETPIC_CAMERA);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void getWhichDelOrAdd(int which) {
		ELog.i("getWhichDelOrAdd", "which=" + which);
		// -1 is the adapter's add cell; any other value is the index of the image to delete.
		switch (which) {
		case -1:

			// 添加图片操作——调用系统库
				addPicByPhoto();

			break;

		default:
			// 删除图片操作
			PostImage postImage = postImages.get(which);

			if (postImage.getPostimageType() == TYPE_POSTIMAGE.POST) {

				// Only server images are reported for removal, since new ones exist only on the
				// device.
				hadRemove.add(postImage.getImageID());
			}
			postImages.remove(which);

			EMessage.obtain(parentHandler, SET_IMAGE);

			break;
		}
	}

	/**
	 * Collects removed server image IDs across deletions until save sends them.
	 */
	ArrayList<Integer> hadRemove = new ArrayList<Integer>();

	@Override
	protected void setImage() {
		super.setImage();
		// Called for SET_IMAGE messages; redraws the grid from the current postImages.
		updateListView(adapter, postImages, instance);
	}
	int key = -1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取到了系统拍摄的照片
		if (requestCode == GETPIC_CAMERA
				|| (requestCode == GETPIC_PHOTO && resultCode == RESULT_OK)) {
			Uri imageUri;
			//系统拍照
			if(data!=null&&data.getData()!=null)
			{
				imageUri = data.getData();
			}
			else
			{
				imageUri = cameraUri;
			}
			
			
			
			try {
				Cursor cursor;
				// 获取到图片的路径
					String[] path = { MediaStore.Images.Media.DATA };
					// Resolves the content Uri to a file path through the DATA column, because
					// UtilsPic loads images from a path.
					cursor = getContentResolver().query(imageUri, path, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(path[0]);
					String picturePath = cursor.getString(columnIndex);
					
				
				ELog.i("getColumnIndex", "picturePath=" + picturePath);
				

				// 压缩显示时的图片
				final Bitmap bitmap = UtilsPic.createReflectedImages(this,
						picturePath);

				// 发送压缩后的图片
				String compress_ToSend = compress_ToSend(bitmap,
						System.currentTimeMillis() + "" + Math.random());
				ELog.i("compress_ToSend", "compress_ToSend=" + compress_ToSend);
				// 显示压缩后的图片

				String compress_ToShow = compress_ToShow(bitmap,
						System.currentTimeMillis(), width, height);

				// ID -1 marks an image that exists only locally.
				PostImage postImage = new PostImage(-1, compress_ToShow,
						compress_ToSend, TYPE_POSTIMAGE.PIC);

				postImages.add(postImage);
				EMessage.obtain(parentHandler, SET_IMAGE);

				// Both compressed files are written before this point and only their paths are
				// kept, so the bitmap is released here.
				if (!bitmap.isRecycled() && bitmap != null) {
					bitmap.recycle();
				}
				if (cursor != null) {
					cursor.close();
				}

			} catch (NullPointerException e) {

				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "获取图片失败");

				e.printStackTrace();
			}

		}

	}

	private int width = 400;
	private int height = 400;

	/**
	 * 压缩用于显示的图片
	 */
	private String compress_ToShow(Bitmap bitmap, long name, int width,
			int height) {

		// Writes the display copy as JPEG at quality 50 under Zalrifen/PostPicToShow on external
		// storage. Any existing file with that name is replaced, and the path is returned even if
		// writing failed.
		if (bitmap == null) {
			return null;
		} else {

			// 压缩的新图片保存位置
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Zalrifen/" + "PostPicToShow" + "/";
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			String picPath_MD5 = null;
			try {
				// The name is only the current milliseconds, so two calls in the same millisecond
				// map to the same file.
				picPath_MD5 = MD5.getMD5(name + "");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			File file = new File(pathFile, picPath_MD5 + ".png");

			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return file.getAbsolutePath();

		}
	}

	/**
	 * Writes the upload copy as JPEG at quality 100 under Zalrifen/PostPicToSend, using the same
	 * replace-then-write steps as compress_ToShow. It returns the path even if an IOException
	 * stopped the write.
	 */
	private String compress_ToSend(Bitmap bitmap, String name) {

		// 压缩的新图片保存位置
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Zalrifen/" + "PostPicToSend" + "/";
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}

		String picPath_MD5 = null;
		try {
			picPath_MD5 = MD5.getMD5(name + "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// The MD5 of the name, plus a .png suffix, becomes the file name; the data inside is JPEG.
		File file = new File(pathFile, picPath_MD5 + ".png");

		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file.getAbsolutePath();

	}

	@Override
	public void initView() {
	}
}
